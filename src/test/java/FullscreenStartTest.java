import org.junit.jupiter.api.Test;

class FullscreenStartTest
{
	@Test
	void fullscreenStartRunsWhereTheDisplayHasNo320x240Mode() throws Exception
	{
		GameScreen.start(100); // no argument: full screen; the test display offers no 320x240 16-bit mode
	}
}
