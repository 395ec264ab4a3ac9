/*
 * Mutable option set passed to generate calls, with these defaults.
 */
package app.font.asset;

public class TransformOptions
{
	public int resizeMode = 1;
	public int orientation = 0;
	public int failPolicy = 2;
	public boolean keepAspect = true;
}
