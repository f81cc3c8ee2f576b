/*
 * Lazily builds a private EGL display, ES2 context and window surface, backed by a SurfaceTexture,
 * so that GL texture work can run on a thread with no context of its own. The context is created
 * on the first MakeCurrent and shares objects with whatever context SetSharedContext captured
 * before that, so SetSharedContext must be called first for the textures to be visible to the
 * caller's context. PushContext and PopContext swap this context in and then restore the caller's.
 * Release tears everything down, and the next MakeCurrent rebuilds it from scratch. Only the OES
 * creation path binds this context around its call.
 */
package com.vc.hwlib.video;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;

/*
 * A GL texture factory/context helper class.
 */
public class VideoTextureFactory
{
	public VideoTextureFactory() {}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	private final String LOG_TAG = "VideoTextureFactory";
	
	private static VideoTextureFactory s_Instance = null;
	
	private EGLDisplay m_EGLDisplay = EGL14.EGL_NO_DISPLAY;
    /**
     * m_SharedContext is read only when EglSetup creates the context; changing it later has no
     * effect until Release and a fresh setup.
     */
    private EGLContext m_EGLContext = EGL14.EGL_NO_CONTEXT, m_SharedContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface m_EGLSurface = EGL14.EGL_NO_SURFACE;
    
    private EGLDisplay m_StoredDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext m_StoredContext = EGL14.EGL_NO_CONTEXT;
    /**
     * Saved by PushContext; only one set is kept, so pushes don't nest and a second push
     * overwrites the first.
     */
    private EGLSurface m_StoredRSurface = EGL14.EGL_NO_SURFACE, m_StoredWSurface = EGL14.EGL_NO_SURFACE;
    
    private SurfaceTexture m_Surface; // a "fake" surface backing the window surface

    /**
     * Captures the calling thread's current context as the share partner; if none is current, the
     * new context shares nothing.
     */
    public void SetSharedContext()
    {
    	m_SharedContext = EGL14.eglGetCurrentContext();
    	if(m_SharedContext.equals(EGL14.EGL_NO_CONTEXT))
    		Log.d(LOG_TAG, "No current context found!");
    }
    
    private void EglSetup()
    {
        m_EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if(m_EGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1].
        if(!EGL14.eglInitialize(m_EGLDisplay, version, 0, version, 1)) {
        	m_EGLDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        int[] attrib_list = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 0, EGL14.EGL_STENCIL_SIZE, 0, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] num_config = new int[1];
        // Only one slot is offered, so configs[0] is the first match for 8-bit RGBA with no depth
        // or stencil and ES2 rendering.
        if(!EGL14.eglChooseConfig(m_EGLDisplay, attrib_list, 0, configs, 0, configs.length, num_config, 0)) {
            throw new RuntimeException("unable to find RGB888 ES2 EGL config");
        }
        int[] attrib_list2 = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
        m_EGLContext = EGL14.eglCreateContext(m_EGLDisplay, configs[0], m_SharedContext, attrib_list2, 0);
        CheckEglError("eglCreateContext");
        if(m_EGLContext == null || m_EGLContext.equals(EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("null context");
        }
        // A SurfaceTexture on texture name 0 serves as the native window, giving the context a
        // surface to be made current against.
        m_Surface = new SurfaceTexture(0);
        int[] surfaceAttribs = { EGL14.EGL_NONE };
        m_EGLSurface = EGL14.eglCreateWindowSurface(m_EGLDisplay, configs[0], m_Surface, surfaceAttribs, 0);
        CheckEglError("eglCreateWindowSurface");
        if(m_EGLSurface == null){
            throw new RuntimeException("surface was null");
        }
    }

    /**
     * Drains every pending EGL error and logs each one, then throws once so that all of them
     * appear in the log.
     */
    private void CheckEglError(String msg) {
        int error;
        boolean failed = false;
        while ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            Log.e("VideoTextureFactory", msg+": EGL error: 0x"+Integer.toHexString(error));
            failed = true;
        }
        if (failed) {
            throw new RuntimeException("EGL error encountered (see log)");
        }
    }
    
    public void Release()
	{
		EGLContext ctx = EGL14.eglGetCurrentContext(); // check who's on first..
		if(ctx.equals(m_EGLContext)) // do not eglMakeCurrent with EGL_NO_CONTEXT, as we'd overwrite a context that was not ours
			EGL14.eglMakeCurrent(m_EGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT); // reset context
		if(!m_EGLSurface.equals(EGL14.EGL_NO_SURFACE))
			EGL14.eglDestroySurface(m_EGLDisplay, m_EGLSurface);
		EGL14.eglDestroyContext(m_EGLDisplay, m_EGLContext);
		EGL14.eglTerminate(m_EGLDisplay);
		
		m_EGLDisplay = EGL14.EGL_NO_DISPLAY;
		// Resetting the context to EGL_NO_CONTEXT makes the next MakeCurrent run EglSetup again.
		m_EGLContext = EGL14.EGL_NO_CONTEXT;
		m_EGLSurface = EGL14.EGL_NO_SURFACE;
		m_SharedContext = EGL14.EGL_NO_CONTEXT;
		if(m_Surface != null)
			m_Surface.release();
		m_Surface = null;
	}
	
    public void PushContext()
    {
    	// Read and draw surfaces are saved separately; PopContext passes them back in
    	// eglMakeCurrent's draw, read order.
    	m_StoredDisplay = EGL14.eglGetCurrentDisplay();
    	m_StoredContext = EGL14.eglGetCurrentContext();
    	m_StoredRSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
    	m_StoredWSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
    	MakeCurrent(); // push ourselves
    }
    public void PopContext()
    {
    	// restore the context; no error checks
    	EGL14.eglMakeCurrent(m_StoredDisplay, m_StoredWSurface, m_StoredRSurface, m_StoredContext);
    }
    
	public void MakeCurrent() 
	{
		// On first use, or after Release, this builds the display, context and surface.
		if (m_EGLContext.equals(EGL14.EGL_NO_CONTEXT))
			EglSetup();
		if (!EGL14.eglMakeCurrent(m_EGLDisplay, m_EGLSurface, m_EGLSurface, m_EGLContext))
			throw new RuntimeException("MakeCurrent failed");
	}
	
	public void ReleaseContext() 
	{
		if (!EGL14.eglMakeCurrent(m_EGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT))
			throw new RuntimeException("ReleaseContext failed");
	}
	public VideoTexture CreateVideoTextureOES() 
	{
		MakeCurrent(); // start working
		VideoTexture tex = VideoTexture.CreateVideoTextureOES();
		// Unbinds rather than restores, so any context the caller had current is left unbound.
		ReleaseContext();
		return tex;
	}
	
	/**
	 * Runs in whatever context the caller has current; this factory's context is not bound here.
	 */
	public VideoTexture CreateVideoTextureRGBA() 
	{
		return VideoTexture.CreateVideoTextureRGBA();
	}
	
	public VideoTexture CreateVideoTextureYUV(int fmt)
	{
		return VideoTexture.CreateVideoTextureYUV(fmt);
	}
}
