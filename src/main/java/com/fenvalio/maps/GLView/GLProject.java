/*
 * Converts points between screen pixels and the GL map plane, using copies of the fixed-function
 * modelview, projection and viewport state plus the view size. OnSizeChanged and getGLMatrix must
 * both run before any conversion; until then every matrix, viewport value and size is zero. Screen
 * Y grows downward while GL window Y grows upward, so each conversion flips Y against mHeight on
 * the way in and again on the way out.
 */
package com.fenvalio.maps.GLView;

import android.graphics.Point;
import android.opengl.GLES10;
import android.opengl.GLU;

import com.fenvalio.maps.AndroidJni;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLProject 
{	
	
	/**
	 * Column-major 4x4 matrices and the viewport as x, y, width, height, refreshed only by
	 * getGLMatrix.
	 */
	float []mModel		= new float[16];
	float []mProject	= new float[16];
	int[]   mView		= new int[4];
	int		mWidth		= 0;
	int		mHeight		= 0;
	
	public void OnSizeChanged(int width,int height)
	{
		mWidth  = width;
		mHeight = height;
	}	
	
	public void getGLMatrix(GL10 gl)
	{
		 GL11 gl1=(GL11)gl;
		 // The cast requires a GL11 context, since glGetFloatv is declared on GL11 and not on
		 // GL10.
		 gl1.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, mModel, 0);
		 gl1.glGetFloatv(GL11.GL_PROJECTION_MATRIX,mProject, 0);
		 gl.glGetIntegerv(GL11.GL_VIEWPORT, mView, 0);
	}
		
	public void GLScreen2Screen(int x, int y,int[] out)
	{
        float win[] = new float[4];
		GLU.gluProject(x, (mHeight - y), 0.0f, mModel, 0, mProject, 0, mView, 0, win, 0);	
		out[0]=(int)win[0];
		out[1]=(int)(mHeight-win[1]);
	}	
		
	public void Screen2GLScreen(int x,int y,int[] out)
	{
        float win[] = new float[4];
        float m_touchpos [] = new float[4];
        
        float fy = mHeight - y;
        
       	float mMapAngle = AndroidJni.GetMapRotate();
        Point spos= new Point();
		Point m_cScreenCenter = new Point(mWidth/2,mHeight/2);
        // rotate the screen point around the center by the negative map angle
        double radius= 0-mMapAngle; 
        // Degrees become radians here. For a 90 degree map angle, cos is 0 and sin is -1, so on an
        // 800x480 view the touch (500,240) rotates about the center (400,240) to spos (400,340).
        radius=radius/180.0f*Math.PI;
        float cosvalue=(float)Math.cos(radius);
        float sinvalue=(float)Math.sin(radius);
        spos.x=(int) (((x-m_cScreenCenter.x)*cosvalue+(y-m_cScreenCenter.y)*sinvalue)+m_cScreenCenter.x);
        spos.y=(int) (-(x-m_cScreenCenter.x)*sinvalue+(y-m_cScreenCenter.y)*cosvalue+m_cScreenCenter.y);
        // Projecting the rotated point only supplies the window depth win[2]. Unprojecting the
        // original touch at that depth gives the plane point in homogeneous form, which is divided
        // by w below.
        GLU.gluProject(spos.x, (mHeight - spos.y), 0.0f, mModel, 0, mProject, 0, mView, 0, win, 0);	
        GLU.gluUnProject(x, fy, win[2], mModel, 0, mProject, 0, mView, 0, m_touchpos, 0);	
		m_touchpos[0]/=m_touchpos[3];
		m_touchpos[1]/=m_touchpos[3];
		m_touchpos[2]/=m_touchpos[3];
		
        out[0] = (int)m_touchpos[0];
		out[1] = (int)(mHeight - m_touchpos[1]) ;
	}
}
