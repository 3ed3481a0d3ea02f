/*
 * Samples a function of t into a pixel polygon clipped to the plot area, then fills it solid or
 * with hatching and draws its outline. calc must run first: it sets poly, which contains, fill and
 * draw all read. For the fill modes up, down and axes, calc adds two closing points, and draw
 * skips them. Hatching intersects the polygon edges with evenly spaced vertical, horizontal or
 * diagonal lines and pairs the sorted crossings into spans.
 */
package tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

// A parametric or regular curve representation
//
public final class Curve
{
	public boolean dynamic=true;
	/**
	 * Passed to d.graphFunc to choose which function is evaluated.
	 */
	public int id;	
	public double t1=Double.NaN,t2=Double.NaN;
	/**
	 * Number of samples of t; calc leaves poly null when it is below 2.
	 */
	public int points=50;
	public Color color=Color.black;
	public int width=1;
	public Color fillColor;
	/**
	 * up, down and axes add two closing points; any other value keeps the bare curve.
	 */
	public String fillMode="axes";
	public String fillStyle="solid";
	/**
	 * Spacing in pixels between hatch lines, treated as 1 when smaller.
	 */
	public int fillStep=5;

	/**
	 * Null until calc produces at least one point.
	 */
	public Polygon poly;

	public boolean contains(int x,int y)
	{
		if (poly==null) return false;
		return poly.inside(x,y);
	}
	void calc(GraphXYDesc d)
	{
		poly=null;
		if (points<2) return;
		// The clip box reaches one pixel past each edge, so clamped points sit just off the
		// visible area.
		int loX=-1,hiX=d.g.width+1,loY=-1,hiY=d.g.height+1;
		// Create points; an unset parameter range follows the current x axis range
		double beg=Double.isNaN(t1)?d.g.xAxes.beg:t1,end=Double.isNaN(t2)?d.g.xAxes.end:t2;
		// E.g. beg=0, end=10, points=51 gives delta=0.2.
		double t=beg,delta=(end-beg)/(points-1);
		int xx[]=new int[3*points],yy[]=new int[3*points];
		XY xy=new XY();
		int numInPoly=0;
		Point ptPrev=null; boolean insidePrev=false;
		for (int i=0; i<points; i++,t+=delta)
		{
			d.graphFunc(id,t,xy);
			// A NaN sample is skipped without resetting ptPrev, so the line joins across the gap.
			if (Double.isNaN(xy.x) || Double.isNaN(xy.y)) continue;
			Point ptCur=d.g.XY2Point(xy);
			boolean insideCur=ptCur.x>=loX && ptCur.x<=hiX && ptCur.y>=loY && ptCur.y<=hiY;
			if (ptPrev!=null)
			{
				// Fill in the value
				xx[numInPoly]=ptPrev.x; yy[numInPoly]=ptPrev.y;
				// If the point is outside then truncate it to the border
				if (!insidePrev)
				{
					if (xx[numInPoly]<loX) xx[numInPoly]=loX;
					if (xx[numInPoly]>hiX) xx[numInPoly]=hiX;
					if (yy[numInPoly]<loY) yy[numInPoly]=loY;
					if (yy[numInPoly]>hiY) yy[numInPoly]=hiY;
				}
				numInPoly++;
				// If either point is outside then add the border intersections
				if ((!insidePrev || !insideCur) && (ptPrev.x>=loX || ptCur.x>=loX)
					 && (ptPrev.x<=hiX || ptCur.x<=hiX) && (ptPrev.y>=loY || ptCur.y>=loY)
					 && (ptPrev.y<=hiY || ptCur.y<=hiY))
				{
					Point p;
					int first=numInPoly;
					// Vertical border crossed first
					p=interVer(ptPrev,ptCur,ptPrev.x<ptCur.x?loX:hiX,loY,hiY);
					if (p!=null) { xx[numInPoly]=p.x; yy[numInPoly]=p.y; numInPoly++; }
					// Vertical border crossed last
					p=interVer(ptPrev,ptCur,ptPrev.x<ptCur.x?hiX:loX,loY,hiY);
					if (p!=null) { xx[numInPoly]=p.x; yy[numInPoly]=p.y; numInPoly++; }
					// Horizontal border crossed first
					p=interHor(ptPrev,ptCur,ptPrev.y<ptCur.y?loY:hiY,loX,hiX);
					if (p!=null) { xx[numInPoly]=p.x; yy[numInPoly]=p.y; numInPoly++; }
					// Horizontal border crossed last
					p=interHor(ptPrev,ptCur,ptPrev.y<ptCur.y?hiY:loY,loX,hiX);
					if (p!=null) { xx[numInPoly]=p.x; yy[numInPoly]=p.y; numInPoly++; }
					// Order the crossings along the segment, nearest to the previous point first
					for (int j=first+1; j<numInPoly; j++)
						for (int k=j; k>first && Math.abs(xx[k]-ptPrev.x)+Math.abs(yy[k]-ptPrev.y)
							<Math.abs(xx[k-1]-ptPrev.x)+Math.abs(yy[k-1]-ptPrev.y); k--)
						{
							int x=xx[k]; xx[k]=xx[k-1]; xx[k-1]=x;
							int y=yy[k]; yy[k]=yy[k-1]; yy[k-1]=y;
						}
				}
			}
			ptPrev=ptCur; insidePrev=insideCur;
		}
		// Last point
		if (ptPrev!=null)
		{
			// Fill in the value
			xx[numInPoly]=ptPrev.x; yy[numInPoly]=ptPrev.y;
			// Clip if necessary
			if (!insidePrev)
			{
				if (xx[numInPoly]<loX) xx[numInPoly]=loX;
				if (xx[numInPoly]>hiX) xx[numInPoly]=hiX;
				if (yy[numInPoly]<loY) yy[numInPoly]=loY;
				if (yy[numInPoly]>hiY) yy[numInPoly]=hiY;
			}
			numInPoly++;
		}
		// If everything done then create polygon
		if (numInPoly>0)
		{
			if (fillMode.equals("up"))
			{
				// Row 0 is the top edge in pixel coordinates, so up closes the shape toward the
				// top.
				xx[numInPoly]=xx[numInPoly-1]; yy[numInPoly]=0; numInPoly++;
				xx[numInPoly]=xx[0]; yy[numInPoly]=0; numInPoly++;
			}
			else if (fillMode.equals("down"))
			{
				xx[numInPoly]=xx[numInPoly-1]; yy[numInPoly]=d.g.height; numInPoly++;
				xx[numInPoly]=xx[0]; yy[numInPoly]=d.g.height; numInPoly++;
			}
			else if (fillMode.equals("axes"))
			{
				// The baseline row is the pixel y of a default-constructed XY mapped through
				// XY2Point.
				XY xyAxes=new XY();
				Point ptAxes=d.g.XY2Point(xyAxes);
				xx[numInPoly]=xx[numInPoly-1]; yy[numInPoly]=ptAxes.y; numInPoly++;
				xx[numInPoly]=xx[0]; yy[numInPoly]=ptAxes.y; numInPoly++;
			}
			poly=new Polygon(xx,yy,numInPoly);
		}
	}
	Point interVer(Point p1,Point p2,int xVer,int loY,int hiY)
	{
		// A vertical segment gives no crossing here.
		if (p1.x==p2.x) return null;
		if (p1.x<p2.x && (xVer<p1.x || xVer>p2.x)) return null;
		if (p1.x>p2.x && (xVer<p2.x || xVer>p1.x)) return null;
		// Integer interpolation, e.g. p1=(0,0), p2=(10,20), xVer=5 gives y=10; results on or past
		// loY or hiY are rejected, so corners are left out.
		int y=p1.y+((xVer-p1.x)*(p2.y-p1.y)/(p2.x-p1.x));
		if (y<=loY || y>=hiY) return null;
		return new Point(xVer,y);
	}
	Point interHor(Point p1,Point p2,int yHor,int loX,int hiX)
	{
		if (p1.y==p2.y) return null;
		if (p1.y<p2.y && (yHor<p1.y || yHor>p2.y)) return null;
		if (p1.y>p2.y && (yHor<p2.y || yHor>p1.y)) return null;
		int x=p1.x+((yHor-p1.y)*(p2.x-p1.x)/(p2.y-p1.y));
		if (x<=loX || x>=hiX) return null;
		return new Point(x,yHor);
	}
	void fill(Graphics g,GraphXYDesc d)
	{
		// Nothing is filled without fillColor; an unknown fillStyle draws nothing.
		if (poly==null || fillColor==null) return;
		if (fillStyle.equals("solid"))
		{
			g.setColor(fillColor);
			g.fillPolygon(poly);
		}
		else if (fillStyle.equals("diag1")) shadeDiag1(g,d.g);
		else if (fillStyle.equals("diag2")) shadeDiag2(g,d.g);
		else if (fillStyle.equals("vert")) shadeVert(g,d.g);
		else if (fillStyle.equals("horiz")) shadeHoriz(g,d.g);
		else if (fillStyle.equals("cross1"))
		{
			shadeDiag1(g,d.g);
			shadeDiag2(g,d.g);
		}
		else if (fillStyle.equals("cross2"))
		{
			shadeHoriz(g,d.g);
			shadeVert(g,d.g);
		}
	}
	void shadeVert(Graphics g,GraphXY gr)
	{
		if (poly==null) return;
		Rectangle r=poly.getBoundingBox();
		int nPoints=poly.npoints;
		int step=fillStep; if (step<1) step=1;
		g.setColor(fillColor);
		// Start from r.x/step*step, e.g. r.x=23 and step=5 give 20, so lines fall on multiples of
		// step.
		for (int X=r.x/step*step; X<=r.x+r.width; X+=step)
		{
			SortedIntegers ys=new SortedIntegers();
			for (int i=0; i<nPoints; i++)
			{
				// Get the poly's segment
				int x1=poly.xpoints[i];
				int y1=poly.ypoints[i];
				int x2=(i<nPoints-1)?poly.xpoints[i+1]:poly.xpoints[0];
				int y2=(i<nPoints-1)?poly.ypoints[i+1]:poly.ypoints[0];
				// Find if intersects the line
				if (x1==x2) continue;
				// The half-open range counts a vertex shared by two edges once, keeping the
				// crossing count even for spans.
				if (!(x1<x2 && X>=x1 && X<x2) && !(x2<x1 && X>=x2 && X<x1)) continue;
				ys.add(y2-(y2-y1)*(x2-X)/(x2-x1));
			}
			// Now draw
			for (int i=0; i<ys.size()-1; i+=2) g.drawLine(X,ys.getInt(i),X,ys.getInt(i+1));
		}
	}
	void shadeHoriz(Graphics g,GraphXY gr)
	{
		if (poly==null) return;
		Rectangle r=poly.getBoundingBox();
		int nPoints=poly.npoints;
		int step=fillStep; if (step<1) step=1;
		g.setColor(fillColor);
		for (int Y=r.y/step*step; Y<=r.y+r.height; Y+=step)
		{
			SortedIntegers xs=new SortedIntegers();
			for (int i=0; i<nPoints; i++)
			{
				// Get the poly's segment
				int x1=poly.xpoints[i];
				int y1=poly.ypoints[i];
				int x2=(i<nPoints-1)?poly.xpoints[i+1]:poly.xpoints[0];
				int y2=(i<nPoints-1)?poly.ypoints[i+1]:poly.ypoints[0];
				// Find if intersects the line
				if (y1==y2) continue;
				if (!(y1<y2 && Y>=y1 && Y<y2) && !(y2<y1 && Y>=y2 && Y<y1)) continue;
				xs.add(x2-(x2-x1)*(y2-Y)/(y2-y1));
			}
			// Now draw
			for (int i=0; i<xs.size()-1; i+=2) g.drawLine(xs.getInt(i),Y,xs.getInt(i+1),Y);
		}
	}
	void shadeDiag1(Graphics g,GraphXY gr)
	{
		if (poly==null) return;
		Rectangle r=poly.getBoundingBox();
		int nPoints=poly.npoints;
		// 1.5 times fillStep rounded down to even, at least 2, e.g. fillStep 5 gives 7 and then 6.
		int step=fillStep+fillStep/2; step=step/2*2; if (step<2) step=2;
		g.setColor(fillColor);
		// Each hatch line keeps x+y=d; points on it are named by m=x-y, so x=(d+m)/2 and
		// y=(d-m)/2.
		for (int d=r.x+r.y; d<=r.x+r.y+r.width+r.height; d+=step)
		{
			SortedIntegers ms=new SortedIntegers();
			for (int i=0; i<nPoints; i++)
			{
				// Get the poly's segment
				int x1=poly.xpoints[i];
				int y1=poly.ypoints[i];
				int x2=(i<nPoints-1)?poly.xpoints[i+1]:poly.xpoints[0];
				int y2=(i<nPoints-1)?poly.ypoints[i+1]:poly.ypoints[0];
				// Find if intersects the line
				int xm1=x1-y1,xp1=x1+y1;
				int xm2=x2-y2,xp2=x2+y2;
				if (xp1==xp2) continue;
				if (!(xp1<xp2 && d>=xp1 && d<xp2) && !(xp2<xp1 && d>=xp2 && d<xp1)) continue;
				// The crossing's m is interpolated and forced even before the halving used in
				// drawing.
				ms.add(((xm2-(xm2-xm1)*(xp2-d)/(xp2-xp1))/2)*2);
			}
			// Draw
			for (int i=0; i<ms.size()-1; i+=2)
			{
				int m1=ms.getInt(i),m2=ms.getInt(i+1);
				g.drawLine((d+m1)/2,(d-m1)/2,(d+m2)/2,(d-m2)/2);
			}
		}
	}
	void shadeDiag2(Graphics g,GraphXY gr)
	{
		if (poly==null) return;
		Rectangle r=poly.getBoundingBox();
		int nPoints=poly.npoints;
		int step=fillStep+fillStep/2; step=step/2*2; if (step<2) step=2;
		g.setColor(fillColor);
		// These lines keep y-x=d and are named by m=x+y, so x=(m-d)/2 and y=(m+d)/2; each
		// crossing's m is also shifted by 2.
		for (int d=r.y-r.x-r.width; d<=r.y+r.height-r.x; d+=step)
		{
			SortedIntegers ms=new SortedIntegers();
			for (int i=0; i<nPoints; i++)
			{
				// Get the poly's segment
				int x1=poly.xpoints[i];
				int y1=poly.ypoints[i];
				int x2=(i<nPoints-1)?poly.xpoints[i+1]:poly.xpoints[0];
				int y2=(i<nPoints-1)?poly.ypoints[i+1]:poly.ypoints[0];
				// Find if intersects the line
				int xp1=x1+y1,xm1=y1-x1;
				int xp2=x2+y2,xm2=y2-x2;
				if (xm1==xm2) continue;
				if (!(xm1<xm2 && d>=xm1 && d<xm2) && !(xm2<xm1 && d>=xm2 && d<xm1)) continue;
				ms.add(((xp2-(xp2-xp1)*(xm2-d)/(xm2-xm1))/2)*2+2);
			}
			// Draw
			for (int i=0; i<ms.size()-1; i+=2)
			{
				int m1=ms.getInt(i),m2=ms.getInt(i+1);
				g.drawLine((m1-d)/2,(m1+d)/2,(m2-d)/2,(m2+d)/2);
			}
		}
	}
	void draw(Graphics g)
	{
		if (poly==null) return;
		int nPoints=poly.npoints;
		// The two closing points are left out of the outline.
		if (fillMode.equals("up") || fillMode.equals("down") || fillMode.equals("axes")) nPoints-=2;
		if (nPoints<2) return;
		g.setColor(color);
		boolean diag=false; 
		for (int i=1; i<nPoints; i++)
		{
			// Get the poly's segment
			int x1=poly.xpoints[i-1];
			int y1=poly.ypoints[i-1];
			int x2=poly.xpoints[i];
			int y2=poly.ypoints[i];
			g.drawLine(x1,y1,x2,y2);
			if (width>1)
			{
				// Slope less than 1=true, more than 1=false
				boolean d=Math.abs(x1-x2)>=Math.abs(y1-y2);
				// A width w is drawn as 2(w-1)+1 parallel lines, offset vertically for flat
				// segments and horizontally for steep ones.
				if (d) for (int j=1; j<width; j++) { g.drawLine(x1,y1-j,x2,y2-j); g.drawLine(x1,y1+j,x2,y2+j); }
				else for (int j=1; j<width; j++) { g.drawLine(x1-j,y1,x2-j,y2); g.drawLine(x1+j,y1,x2+j,y2); }
				// When the orientation changes between segments, a diamond of radius width covers
				// the gap at the joint.
				if (i>1 && d!=diag)
				{
					int[] vx=new int[4];
					int[] vy=new int[4];
					// Diamond covering the joint between segments
					vx[0]=x1;       vy[0]=y1-width;
					vx[1]=x1+width; vy[1]=y1;
					vx[2]=x1;       vy[2]=y1+width;
					vx[3]=x1-width; vy[3]=y1;
					g.fillPolygon(vx,vy,4);
				}
				diag=d;
			}
		}
	}
}
