/*
 * Describes and draws one axis of a GraphXY: its range beg..end, line style, arrowhead, caption
 * and a three-level tick scheme, with fonts built from the name, bold, italic and size fields.
 * auto adjusts both axes of a graph, ordering and widening their ranges and choosing where ticks
 * go from where the other axis's range lies. The draw methods turn values into pixels through
 * graph.XY2Point, and each one puts back the Graphics font it found.
 */
package tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public final class Axes
{
	public boolean dynamic=false;
	public double beg=-1,end=+1;
	public boolean axes=true;
	public String text;
	public int width=1;
	public boolean arrow=true;
	public int arrowWidth=3;
	public int arrowLength=17;
	public Color color=Color.black;
	public boolean ticksAuto=true;
	public boolean ticksAxes=true,ticksBeg=false,ticksEnd=false,ticksNet=false;
	public boolean ticksDigAxes=true,ticksDigBeg=false,ticksDigEnd=false;
	public int ticks1=4,ticks2=2,ticks3=2;
	public Color ticksColor=Color.black;
	public String txtFontName="TimesRoman";
	public boolean txtFontBold=true,txtFontItalic=true;
	public int txtFontSize=14;
	public String digFontName="Courier";
	public boolean digFontBold=false,digFontItalic=false;
	public int digFontSize=10;
	/**
	 * Swaps reversed bounds and widens an empty range by 1 on each side, so 3..3 becomes 2..4.
	 * With ticksAuto, each axis's ticks and digits are placed from the other axis's range.
	 */
	public static void auto(GraphXY g)
	{
		Axes x=g.xAxes,y=g.yAxes;
		if (x.beg>x.end) { double d=x.beg;x.beg=x.end;x.end=d; }
		if (y.beg>y.end) { double d=y.beg;y.beg=y.end;y.end=d; }
		if (x.beg==x.end) { x.beg-=1;x.end+=1; }
		if (y.beg==y.end) { y.beg-=1;y.end+=1; }
		if (x.ticksAuto)
		{
			// Example: y range 1..4 lies wholly above zero, so the x axis line is out of view and
			// x ticks go to the bottom edge; an all-negative y range puts them on the top edge.
			if (y.beg>0) { x.ticksBeg=true;x.ticksEnd=false;x.ticksAxes=false; }
			else if (y.end<0) { x.ticksBeg=false;x.ticksEnd=true;x.ticksAxes=false; }
			else { x.ticksBeg=false;x.ticksEnd=false;x.ticksAxes=true; }
			x.ticksDigBeg=x.ticksBeg;x.ticksDigEnd=x.ticksEnd;x.ticksDigAxes=x.ticksAxes;
		}
		if (y.ticksAuto)
		{
			if (x.beg>0) { y.ticksBeg=true;y.ticksEnd=false;y.ticksAxes=false; }
			else if (x.end<0) { y.ticksBeg=false;y.ticksEnd=true;y.ticksAxes=false; }
			else { y.ticksBeg=false;y.ticksEnd=false;y.ticksAxes=true; }
			y.ticksDigBeg=y.ticksBeg;y.ticksDigEnd=y.ticksEnd;y.ticksDigAxes=y.ticksAxes;
		}
	}
	/**
	 * Draws the x axis line through p0's row, thickened by width/2 extra lines on each side (width
	 * 3 gives 3 pixels, width 2 gives 1), then the arrowhead at the right edge and the caption.
	 */
	void drawXAxes(Graphics g,GraphXY graph)
	{
		final int w=graph.width;
		Font saveFont=g.getFont();
		FontMetrics txtMetric,digMetric;
		int style=0;
		if (txtFontBold) style|=Font.BOLD;
		if (txtFontItalic) style|=Font.ITALIC;
		Font txtFont=new Font(txtFontName,style,txtFontSize);
		g.setFont(txtFont);
		txtMetric=g.getFontMetrics();
		style=0;
		if (digFontBold) style|=Font.BOLD;
		if (digFontItalic) style|=Font.ITALIC;
		Font digFont=new Font(digFontName,style,digFontSize);
		g.setFont(digFont);
		digMetric=g.getFontMetrics();
		int digHeight=digMetric.getHeight();
		Point p0=graph.XY2Point(new XY());
		if (axes)
		{
			g.setColor(color);
			int aw=0;
			// The line stops arrowLength short of the right edge so it ends at the arrowhead's
			// base.
			if (arrow && arrowWidth>0 && arrowLength>0) aw=arrowLength;
			g.drawLine(0,p0.y,w-aw,p0.y); for (int i=0;i<width/2;i++) { g.drawLine(0,p0.y+1+i,w-aw,p0.y+1+i);g.drawLine(0,p0.y-1-i,w-aw,p0.y-1-i); }
			if (arrow && arrowWidth>0 && arrowLength>0)
			{
				int x[]=new int[3],y[]=new int[3];
				// Triangle with its tip in the last column and its base arrowLength pixels in,
				// arrowWidth above and arrowWidth+1 below the line.
				x[0]=w-1;y[0]=p0.y;
				x[1]=w-arrowLength;y[1]=p0.y-arrowWidth;
				x[2]=w-arrowLength;y[2]=p0.y+arrowWidth+1;
				g.drawPolygon(x,y,3);g.fillPolygon(x,y,3);
			}
			String s="X"; if (text!=null) s=text;
			g.setFont(txtFont);
			// The caption is right-aligned 4 pixels from the edge, moved left by one digit height
			// when the y axis draws ticks on the right edge or a net, and set above the arrowhead.
			g.drawString(s,w-txtMetric.stringWidth(s)-4-(graph.yAxes.ticksEnd||graph.yAxes.ticksNet?digHeight:0),p0.y-(arrow?arrowWidth:0)-3);
		}
		g.setFont(saveFont);
	}
	/**
	 * Splits beg..end into ticks1 major steps, each into ticks2 and those into ticks3, with tick
	 * lengths of one, two thirds and one third of a digit height. Index 0 at each level is skipped
	 * because it falls on beg or on the enclosing tick. Example: beg -1, end 1, ticks1 4 gives
	 * labelled ticks at -0.5, 0 and 0.5, and ticks2 2 adds shorter ones at -0.75, -0.25, 0.25 and
	 * 0.75.
	 */
	void drawXAxesTicks(Graphics g,GraphXY graph)
	{
		final int h=graph.height;
		Font saveFont=g.getFont();
		FontMetrics dm;
		int style=0;
		if (digFontBold) style|=Font.BOLD;
		if (digFontItalic) style|=Font.ITALIC;
		Font digFont=new Font(digFontName,style,digFontSize);
		g.setFont(digFont);
		dm=g.getFontMetrics();
		int digHeight=dm.getHeight();
		if ((ticksBeg || ticksEnd || ticksAxes || ticksNet) && ticks1>1)
		{
			g.setColor(ticksColor);
			XY p=new XY();
			double dx=(end-beg)/ticks1;
			for (int i1=0;i1<ticks1;i1++)
			{
				p.x=beg+i1*dx;
				Point p1=graph.XY2Point(p);
				if (i1>0)
				{
					// A net draws a full-height grid line instead of edge and axis ticks; labels
					// still follow the other flags.
					if (ticksNet) { g.drawLine(p1.x,0,p1.x,h); }
					else
					{
						if (ticksBeg) g.drawLine(p1.x,h,p1.x,h-digHeight);
						if (ticksEnd) g.drawLine(p1.x,0,p1.x,digHeight);
						// Ticks go on the axis line only when the y range straddles zero, so that
						// line lies inside the view.
						if (axes && ticksAxes && graph.yAxes.beg*graph.yAxes.end<0) g.drawLine(p1.x,p1.y,p1.x,p1.y+digHeight); 
					}
					String s=TypeConverter.double2String(p.x,2,false,false,false,true);
					g.setFont(digFont);
					if (ticksBeg && ticksDigBeg) g.drawString(s,p1.x+2,h-digHeight/3-2);
					// The top-edge label near x = 0 is skipped when the y axis has an arrowhead,
					// since the arrowhead occupies that spot.
					if (ticksEnd && ticksDigEnd && (!graph.yAxes.arrow || graph.yAxes.arrowWidth==0 || Math.abs(p.x)>0.00001)) g.drawString(s,p1.x+2,digHeight+digHeight/3);
					if (axes && ticksAxes && ticksDigAxes && graph.yAxes.beg*graph.yAxes.end<0) g.drawString(s,p1.x+2,p1.y+digHeight+digHeight/3);
				}
				if (ticks2>1)
				{
					double dx2=dx/ticks2;
					for (int i2=0;i2<ticks2;i2++)
					{
						p.x=beg+i1*dx+i2*dx2;
						Point p2=graph.XY2Point(p);
						if (i2>0)
						{
							if (ticksBeg) g.drawLine(p2.x,h,p2.x,h-2*digHeight/3);
							if (ticksEnd) g.drawLine(p2.x,0,p2.x,2*digHeight/3);
							if (axes && ticksAxes && graph.yAxes.beg*graph.yAxes.end<0) g.drawLine(p2.x,p2.y,p2.x,p2.y+2*digHeight/3);
						}
						if (ticks3>1)
						{
							double dx3=dx2/ticks3;
							for (int i3=0;i3<ticks3;i3++)
							{
								p.x=beg+i1*dx+i2*dx2+i3*dx3;
								Point p3=graph.XY2Point(p);
								if (i3>0)
								{
									if (ticksBeg) g.drawLine(p3.x,h,p3.x,h-digHeight/3);
									if (ticksEnd) g.drawLine(p3.x,0,p3.x,digHeight/3);
									if (axes && ticksAxes && graph.yAxes.beg*graph.yAxes.end<0) g.drawLine(p3.x,p3.y,p3.x,p3.y+digHeight/3);
								}
							}
						}
					}
				}
			}
		}
		g.setFont(saveFont);
	}
	/**
	 * Works like drawXAxes turned upright: the line runs from the arrowhead's base down to the
	 * bottom, and the caption sits right of the arrow, lowered by one digit height when x ticks
	 * use the top edge or a net.
	 */
	void drawYAxes(Graphics g,GraphXY graph)
	{
		final int h=graph.height;
		Font saveFont=g.getFont();
		FontMetrics txtMetric,digMetric;
		int style=0;
		if (txtFontBold) style=style|Font.BOLD;
		if (txtFontItalic) style=style|Font.ITALIC;
		Font txtFont=new Font(txtFontName,style,txtFontSize);
		g.setFont(txtFont);
		txtMetric=g.getFontMetrics();
		int txtHeight=txtMetric.getHeight();
		style=0;
		if (digFontBold) style|=Font.BOLD;
		if (digFontItalic) style|=Font.ITALIC;
		Font digFont=new Font(digFontName,style,digFontSize);
		g.setFont(digFont);
		digMetric=g.getFontMetrics();
		int digHeight=digMetric.getHeight();
		Point p0=graph.XY2Point(new XY());
		if (axes)
		{
			g.setColor(color);
			int aw=0;
			if (arrow && arrowWidth>0 && arrowLength>0) aw=arrowLength-1;
			g.drawLine(p0.x,aw,p0.x,h); for (int i=0;i<width/2;i++) { g.drawLine(p0.x+1+i,aw,p0.x+1+i,h);g.drawLine(p0.x-1-i,aw,p0.x-1-i,h); }
			if (arrow && arrowWidth>0 && arrowLength>0)
			{
				int x[]=new int[3],y[]=new int[3];
				x[0]=p0.x;y[0]=0;
				x[1]=p0.x-arrowWidth;y[1]=arrowLength;
				x[2]=p0.x+arrowWidth+1;y[2]=arrowLength;
				g.drawPolygon(x,y,3); g.fillPolygon(x,y,3);
			}
			String s="Y"; if (text!=null) s=text;
			g.setFont(txtFont);
			g.drawString(s,p0.x+(arrow?arrowWidth:0)+3,txtHeight+(graph.xAxes.ticksEnd||graph.xAxes.ticksNet?digHeight:0));
		}
		g.setFont(saveFont);
	}
	/**
	 * Mirrors drawXAxesTicks for the vertical axis: ticks at the left edge, the right edge, left
	 * of the axis line, or as horizontal net lines; labels sit 2 pixels above each tick,
	 * right-aligned on the right edge and beside the axis line.
	 */
	void drawYAxesTicks(Graphics g,GraphXY graph)
	{
		final int w=graph.width;
		Font saveFont=g.getFont();
		FontMetrics dm;
		int style=0;
		if (digFontBold) style|=Font.BOLD;
		if (digFontItalic) style|=Font.ITALIC;
		Font digFont=new Font(digFontName,style,digFontSize);
		g.setFont(digFont);
		dm=g.getFontMetrics();
		int digHeight=dm.getHeight();
		if ((ticksBeg || ticksEnd || ticksAxes || ticksNet) && ticks1>1)
		{
			g.setColor(ticksColor);
			XY p=new XY();
			double dy=(end-beg)/ticks1;
			for (int i1=0;i1<ticks1;i1++)
			{
				p.y=beg+i1*dy;
				Point p1=graph.XY2Point(p);
				if (i1>0)
				{
					if (ticksNet) { g.drawLine(0,p1.y,w,p1.y); }
					else
					{
						if (ticksBeg) g.drawLine(0,p1.y,digHeight,p1.y);
						if (ticksEnd) g.drawLine(w,p1.y,w-digHeight,p1.y);
						if (axes && ticksAxes && graph.xAxes.beg*graph.xAxes.end<0) g.drawLine(p1.x-digHeight,p1.y,p1.x,p1.y);
					}
					String s=TypeConverter.double2String(p.y,2,false,false,false,true);
					g.setFont(digFont);
					if (ticksBeg && ticksDigBeg) g.drawString(s,digHeight/3+2,p1.y-2);
					if (ticksEnd && ticksDigEnd && (!graph.xAxes.arrow || graph.xAxes.arrowWidth==0 || Math.abs(p.y)>0.00001)) g.drawString(s,w-g.getFontMetrics().stringWidth(s)-digHeight/3-2,p1.y-2);
					// The 0 label beside the axis is dropped when this range crosses zero, where
					// it would meet the x axis; a range that does not cross zero keeps it.
					if (axes && ticksAxes && ticksDigAxes && graph.xAxes.beg*graph.xAxes.end<0 && (Math.abs(p.y)>0.00001 || beg*end>=0))	g.drawString(s,p1.x-g.getFontMetrics().stringWidth(s)-digHeight/3-2,p1.y-2);
				}
				if (ticks2>1)
				{
					double dy2=dy/ticks2; 
					for (int i2=0;i2<ticks2;i2++)
					{
						p.y=beg+i1*dy+i2*dy2;
						Point p2=graph.XY2Point(p);
						if (i2>0)
						{
							if (ticksBeg) g.drawLine(0,p2.y,2*digHeight/3,p2.y);
							if (ticksEnd) g.drawLine(w,p2.y,w-2*digHeight/3,p2.y);
							if (axes && ticksAxes && graph.xAxes.beg*graph.xAxes.end<0) g.drawLine(p2.x-2*digHeight/3,p2.y,p2.x,p2.y);
						}
						if (ticks3>1)
						{
							double dy3=dy2/ticks3;
							for (int i3=0;i3<ticks3;i3++)
							{
								p.y=beg+i1*dy+i2*dy2+i3*dy3;
								Point p3=graph.XY2Point(p);
								if (i3>0)
								{
									if (ticksBeg) g.drawLine(0,p3.y,digHeight/3,p3.y);
									if (ticksEnd) g.drawLine(w,p3.y,w-digHeight/3,p3.y);
									if (axes && ticksAxes && graph.xAxes.beg*graph.xAxes.end<0) g.drawLine(p3.x-digHeight/3,p3.y,p3.x,p3.y);
								}
							}
						}
					}
				}
			}
		}
		g.setFont(saveFont);
	}
}
