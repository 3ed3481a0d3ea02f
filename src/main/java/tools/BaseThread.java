/*
 * Thread that runs a BaseApplet as its Runnable and exposes it.
 */
package tools;

public final class BaseThread extends Thread
{
	public BaseApplet applet;
	public BaseThread(BaseApplet a)
	{
		super(a);
		applet=a;
	}
}
