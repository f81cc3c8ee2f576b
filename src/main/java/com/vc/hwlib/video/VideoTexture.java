package com.vc.hwlib.video;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/*
 * A video frame as a GL texture, drawn as a full-viewport quad. The base class is an RGBA texture
 * filled by UpdateBuffer, or an external (OES) texture that a SurfaceTexture fills. All GL calls run
 * on the thread whose context is current; UpdateBuffer may come from any thread.
 */
public class VideoTexture
{
	private static final String VERTEX =
			 "attribute vec2 a_Position;\n"
			+"attribute vec2 a_TexCoords;\n"
			+"varying vec2 v_TexCoords;\n"
			+"void main()\n"
			+"{\n"
			+"v_TexCoords = a_TexCoords;\n"
			+"gl_Position = vec4(a_Position, 0.0, 1.0);\n"
			+"}";

	private static final String FRAGMENT_RGBA =
			 "precision mediump float;\n"
			+"uniform sampler2D u_Texture;\n"
			+"varying vec2 v_TexCoords;\n"
			+"void main()\n"
			+"{\n"
			+"gl_FragColor = texture2D(u_Texture, v_TexCoords);\n"
			+"}";

	private static final String FRAGMENT_OES =
			 "#extension GL_OES_EGL_image_external : require\n"
			+"precision mediump float;\n"
			+"uniform samplerExternalOES u_Texture;\n"
			+"varying vec2 v_TexCoords;\n"
			+"void main()\n"
			+"{\n"
			+"gl_FragColor = texture2D(u_Texture, v_TexCoords);\n"
			+"}";

	/**
	 * Interleaved x, y, u, v for a triangle strip covering the viewport; v runs top to bottom, as
	 * frame rows do.
	 */
	private static final float[] QUAD = {
			-1f, -1f, 0f, 1f,
			 1f, -1f, 1f, 1f,
			-1f,  1f, 0f, 0f,
			 1f,  1f, 1f, 0f,
	};

	protected int m_Texture;
	protected final int m_TexType;
	protected VideoShader m_Shader;
	protected final FloatBuffer m_Vertices;
	protected ByteBuffer m_ByteBuffer;
	protected int m_Width = 0, m_Height = 0;
	/** Set when a new frame waits to be uploaded. */
	protected Boolean m_Dirty = false;
	/** The lock of the frame buffers. */
	protected final Object m_Lock = new Object();
	private int m_TexWidth = 0, m_TexHeight = 0;

	protected VideoTexture(int texture, int texType)
	{
		m_Texture = texture;
		m_TexType = texType;
		m_Vertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		m_Vertices.put(QUAD).position(0);
	}

	/** An external texture for a SurfaceTexture; the caller's context must be current. */
	public static VideoTexture CreateVideoTextureOES()
	{
		int[] tex = new int[1];
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, tex[0]);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return new VideoTexture(tex[0], GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
	}

	/** An RGBA texture; it is created on the first upload. */
	public static VideoTexture CreateVideoTextureRGBA()
	{
		return new VideoTexture(0, GLES20.GL_TEXTURE_2D);
	}

	public static VideoTexture CreateVideoTextureYUV(int fmt)
	{
		return new VideoTextureYUV(fmt);
	}

	public int GetTexture() { return m_Texture; }
	public int GetWidth() { return m_Width; }
	public int GetHeight() { return m_Height; }

	protected boolean CreateShader()
	{
		m_Shader = new VideoShader();
		String fragment = m_TexType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES ? FRAGMENT_OES : FRAGMENT_RGBA;
		if (!m_Shader.CreateFullShader(VERTEX, fragment)) { m_Shader = null; return false; }
		return true;
	}

	/**
	 * Uploads a waiting frame and draws the quad into the current viewport.
	 */
	public void Render()
	{
		if (m_Shader == null && !CreateShader()) return;
		synchronized (m_Lock) {
			if (m_Dirty) {
				UpdateTextureInternal();
				m_Dirty = false;
			}
		}
		RenderInternal();
	}

	protected void RenderInternal()
	{
		if (m_Texture == 0) return;
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glUseProgram(m_Shader.GetProgram());
		int texUniform = m_Shader.GetUTexture();
		if (texUniform != -1) {
			GLES20.glBindTexture(m_TexType, m_Texture);
			GLES20.glUniform1i(texUniform, 0);
		}
		int aPosition = m_Shader.GetAPosition();
		int aTexCoords = m_Shader.GetATexCoords();
		m_Vertices.position(0);
		GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, m_Vertices);
		GLES20.glEnableVertexAttribArray(aPosition);
		m_Vertices.position(2);
		GLES20.glVertexAttribPointer(aTexCoords, 2, GLES20.GL_FLOAT, false, 16, m_Vertices);
		GLES20.glEnableVertexAttribArray(aTexCoords);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	/** Grows the frame buffer to at least size bytes; it never shrinks. */
	protected void CheckByteBuffer(int size)
	{
		if (m_ByteBuffer == null || m_ByteBuffer.capacity() < size)
			m_ByteBuffer = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}

	/** An RGBA frame, 4 bytes per pixel; it is uploaded on the next Render. */
	public void UpdateBuffer(final byte[] data, int w, int h)
	{
		synchronized (m_Lock) {
			m_Width = w; m_Height = h;
			int size = w * h * 4;
			CheckByteBuffer(size);
			m_ByteBuffer.position(0);
			m_ByteBuffer.put(data, 0, size);
			m_Dirty = true;
		}
	}

	protected void UpdateTextureInternal()
	{
		if (m_ByteBuffer == null || m_Width <= 0 || m_Height <= 0) return;
		m_ByteBuffer.position(0);
		if (m_Texture == 0) {
			int[] tex = new int[1];
			GLES20.glGenTextures(1, tex, 0);
			m_Texture = tex[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_Width, m_Height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, m_ByteBuffer);
			m_TexWidth = m_Width; m_TexHeight = m_Height;
			return;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture);
		if (m_Width != m_TexWidth || m_Height != m_TexHeight) {
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_Width, m_Height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, m_ByteBuffer);
			m_TexWidth = m_Width; m_TexHeight = m_Height;
			return;
		}
		GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, m_Width, m_Height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, m_ByteBuffer);
	}

	/** The frame as RGBA bytes, drawn into an offscreen buffer of the frame's size and read back. */
	public byte[] ReadData()
	{
		return RenderAndReadData();
	}

	protected byte[] RenderAndReadData()
	{
		if (m_Width <= 0 || m_Height <= 0) return null;
		int[] fbo = new int[1], tex = new int[1];
		GLES20.glGenFramebuffers(1, fbo, 0);
		GLES20.glGenTextures(1, tex, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_Width, m_Height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex[0], 0);
		GLES20.glViewport(0, 0, m_Width, m_Height);
		Render();
		ByteBuffer out = ByteBuffer.allocateDirect(m_Width * m_Height * 4).order(ByteOrder.nativeOrder());
		GLES20.glReadPixels(0, 0, m_Width, m_Height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, out);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glDeleteFramebuffers(1, fbo, 0);
		GLES20.glDeleteTextures(1, tex, 0);
		byte[] data = new byte[out.capacity()];
		int stride = m_Width * 4;
		for (int y = 0; y < m_Height; y++) {
			out.position((m_Height - 1 - y) * stride);
			out.get(data, y * stride, stride);
		}
		return data;
	}

	protected void DestroyTexture()
	{
		if (m_Texture != 0) {
			int[] t = { m_Texture };
			GLES20.glDeleteTextures(1, t, 0);
		}
		m_Texture = 0;
	}

	/** Frees the GL objects; the texture's context must be current. */
	public void Destroy()
	{
		DestroyTexture();
		if (m_Shader != null) m_Shader.Destroy();
		m_Shader = null;
	}
}
