/*
 * Small integer and sign helpers; gcd runs Euclid's remainder loop on absolute values, so
 * gcd(-12,18) gives 6.
 */
package tools;

public final class Arith
{
	public static int gcd(int a,int b)
	{
		a=Math.abs(a);
		b=Math.abs(b);
		while (b!=0)
		{
			int r=a%b;
			a=b;
			b=r;
		}
		return a;
	}
	public static int lcm(int a,int b)
	{
		if (a==0 || b==0) return 0;
		return Math.abs(a*b)/gcd(a,b);
	}
	public static int sign(double d)
	{
		if (d>0) return 1;
		if (d<0) return -1;
		return 0;
	}
	public static long factorial(int k)
	{
		if (k<0) { System.out.println("Arith.factorial:(n<0)"); return 1; }
		// 20! is the largest factorial that fits in a long.
		if (k>20) { System.out.println("Arith.factorial:(n>20)"); return Long.MAX_VALUE; }
		long r=1;
		for (int i=2;i<=k;i++) r*=i;
		return r;
	}
}
