/*
 * Uploads YUV frames into two GL textures and converts them to RGB in a fragment shader while
 * drawing a quad. UpdateBuffer, under m_Lock, splits the caller's byte array into a luma buffer
 * (the base class's m_ByteBuffer) and a chroma buffer (m_ByteBufferUV) and marks the frame dirty.
 * UpdateTextureInternal later copies both buffers into textures, creating or recreating them when
 * the frame size changes. The format given at construction picks the chroma texture layout and the
 * shader: planar data goes into a one-channel texture with U rows above V rows, while NV12 and
 * NV21 use a two-channel texture of interleaved pairs. RenderInternal binds luma to unit 0 and
 * chroma to unit 1 and draws a four-vertex strip.
 */
package com.vc.hwlib.video;

import android.graphics.ImageFormat;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/*
 * A YUV texture.
 */
public class VideoTextureYUV extends VideoTexture 
{
	private static final String LOG_TAG = "VideoTextureYUV";
	/**
	 * m_Width2 is half the frame width, which is the chroma texture width in both layouts.
	 */
	private int m_TextureUV = 0, m_Width2=0;
	/**
	 * Size the textures were allocated at; a frame of any other size forces DestroyTexture and a
	 * fresh allocation.
	 */
	private int m_TexWidth = 0, m_TexHeight = 0;
	private ByteBuffer m_ByteBufferUV;
	private int m_TexUVFormat = GLES20.GL_LUMINANCE;
	
	private int m_Format = ImageFormat.YUV_420_888;
	private boolean IsNV12() { return m_Format == 0x3231564E; } // NV12 fourcc
	private boolean IsNV21() { return m_Format == ImageFormat.NV21; }
	
	/**
	 * Planar shader: the chroma texture is m_Width2 wide and m_Height tall, with U rows in the top
	 * half and V rows in the bottom half, so U is sampled at y*0.5 and V at y*0.5+0.5.
	 */
	private static final String FRAGMENT_YUV = 
			 "precision highp float;\n"
			+"uniform sampler2D u_Texture;\n"
			+"uniform sampler2D u_Texture_uv;\n"
			+"varying highp vec2 v_TexCoords;\n"
			+"void main()\n"
			+"{\n"
			+"highp vec3 yuv;\n"
			+"highp vec3 rgb;\n"
			+"yuv.x = texture2D(u_Texture, v_TexCoords).r;\n"
			+"highp vec2 ucoord = v_TexCoords;\n"
			+"ucoord.y = ucoord.y * 0.5;\n"
			+"yuv.y = texture2D(u_Texture_uv, ucoord).r - 0.5;\n"
			+"highp vec2 vcoord = ucoord;\n"
			+"vcoord.y = vcoord.y + 0.5;\n"
			+"yuv.z = texture2D(u_Texture_uv, vcoord).r - 0.5;\n"
			+"yuv.x = 1.1643 * (yuv.x - 0.0625);\n"
			+"rgb.x = yuv.x + 1.5958 * yuv.z;\n"
			+"rgb.y = yuv.x - 0.39173 * yuv.y - 0.81290 * yuv.z;\n"
			+"rgb.z = yuv.x + 2.017 * yuv.y;\n"
			+"gl_FragColor = vec4(rgb, 1.0);\n"
			+"}";
	
	/**
	 * In a LUMINANCE_ALPHA texture the first byte of each pair lands in r and the second in a;
	 * NV12 stores U then V, so .ra yields (U, V).
	 */
	private static final String FRAGMENT_NV12 = 
			 "precision highp float;\n"
			+"uniform sampler2D u_Texture;\n"
			+"uniform sampler2D u_Texture_uv;\n"
			+"varying highp vec2 v_TexCoords;\n"
			+"void main()\n"
			+"{\n"
			+"highp vec3 yuv;\n"
			+"highp vec3 rgb;\n"
			+"highp vec2 uvcoord = v_TexCoords;\n"
			+"yuv.x = texture2D(u_Texture, v_TexCoords).r;\n"
			+"yuv.yz = texture2D(u_Texture_uv, v_TexCoords).ra - vec2(0.5, 0.5);\n"
			+"yuv.x = 1.1643 * (yuv.x - 0.0625);\n"
			+"rgb.x = yuv.x + 1.5958 * yuv.z;\n"
			+"rgb.y = yuv.x - 0.39173 * yuv.y - 0.81290 * yuv.z;\n"
			+"rgb.z = yuv.x + 2.017 * yuv.y;\n"
			+"gl_FragColor = vec4(rgb, 1.0);\n"
			+"}";
	
	/**
	 * NV21 stores V then U, so .ar swaps them back into (U, V).
	 */
	private static final String FRAGMENT_NV21 = 
			 "precision highp float;\n"
			+"uniform sampler2D u_Texture;\n"
			+"uniform sampler2D u_Texture_uv;\n"
			+"varying highp vec2 v_TexCoords;\n"
			+"void main()\n"
			+"{\n"
			+"highp vec3 yuv;\n"
			+"highp vec3 rgb;\n"
			+"highp vec2 uvcoord = v_TexCoords;\n"
			+"yuv.x = texture2D(u_Texture, v_TexCoords).r;\n"
			+"yuv.yz = texture2D(u_Texture_uv, v_TexCoords).ar - vec2(0.5, 0.5);\n"
			+"yuv.x = 1.1643 * (yuv.x - 0.0625);\n"
			+"rgb.x = yuv.x + 1.5958 * yuv.z;\n"
			+"rgb.y = yuv.x - 0.39173 * yuv.y - 0.81290 * yuv.z;\n"
			+"rgb.z = yuv.x + 2.017 * yuv.y;\n"
			+"gl_FragColor = vec4(rgb, 1.0);\n"
			+"}";
	
	/**
	 * fmt is kept as given; only the two semi-planar formats switch chroma to two channels, and
	 * any other value is drawn as planar.
	 */
	public VideoTextureYUV(int fmt) {
		super(0, GLES20.GL_TEXTURE_2D);
		m_Format = fmt;
		// semi-planar formats carry interleaved uv pairs
		if(IsNV12() || IsNV21()) m_TexUVFormat = GLES20.GL_LUMINANCE_ALPHA;
	}

	@Override
	protected boolean CreateShader() 
	{
		m_Shader = new VideoShaderYUV();
		String fragment = FRAGMENT_YUV;
		if(IsNV12()) fragment = FRAGMENT_NV12;
		else if(IsNV21()) fragment = FRAGMENT_NV21;
		// The vertex stage passes positions and texture coordinates straight through; if the build
		// fails, m_Shader is cleared and false is returned.
		if(!m_Shader.CreateFullShader(
				 "attribute vec2 a_Position;\n"
				+"attribute vec2 a_TexCoords;\n"
				+"varying vec2 v_TexCoords;\n"
				+"void main()\n"
				+"{\n"
				+"v_TexCoords = a_TexCoords;\n"
				+"gl_Position = vec4(a_Position, 0.0, 1.0);\n"
				+"gl_PointSize = 1.0;\n"
				+"}", fragment)) { m_Shader = null; return false; }
		return true;
	}

	@Override
	protected void RenderInternal() 
	{
		// Nothing is drawn until UpdateTextureInternal has created both textures.
		if(m_Texture == 0 || m_TextureUV == 0) return;
		
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		
		GLES20.glUseProgram(m_Shader.GetProgram());
		
		 // bind the texture to the shader sampler 0
		int texUniform = m_Shader.GetUTexture();
        if(texUniform != -1) {
        	GLES20.glBindTexture(m_TexType, m_Texture);
        	GLES20.glUniform1i(texUniform, 0);
        }
        
        // bind the texture uv to the shader sampler 1
        texUniform = ((VideoShaderYUV)m_Shader).GetUTextureUV();
        // Unit 1 is selected even when the chroma sampler is missing, and unit 0 is restored
        // afterwards so that later binds land on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        if(texUniform != -1) {
        	GLES20.glBindTexture(m_TexType, m_TextureUV);
        	GLES20.glUniform1i(texUniform, 1);
        }
        
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        
		int aPosition = m_Shader.GetAPosition();
        int aTexCoords = m_Shader.GetATexCoords();
        
        // draw: interleaved x,y,u,v floats, 16 bytes per vertex
        m_Vertices.position(0);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, m_Vertices);
		GLES20.glEnableVertexAttribArray(aPosition);
		
		// With the same 16-byte stride, starting two elements in reads each vertex's u,v pair.
		m_Vertices.position(2);
        GLES20.glVertexAttribPointer(aTexCoords, 2, GLES20.GL_FLOAT, false, 16, m_Vertices);
		GLES20.glEnableVertexAttribArray(aTexCoords);
		
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	@Override
	protected void CheckByteBuffer(int size) 
	{
		super.CheckByteBuffer(size); // base size
		// Example: a 640x480 frame gives 307200 luma bytes and 153600 chroma bytes, which is
		// 320x480 planar bytes or 320x240 semi-planar pairs.
		size >>= 1; // rest is uv.. default YUV format is planar, but can be packed as well
		if(m_ByteBufferUV == null || m_ByteBufferUV.capacity() < size) 
			m_ByteBufferUV = ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}
	
	@Override
	public void UpdateBuffer(final byte[] data, int w, int h) 
	{
		synchronized(m_Lock)
		{
			m_Width = w; m_Height = h; m_Width2 = w>>1;
			int size = m_Width * m_Height;
			CheckByteBuffer(size);
			// planar yuv -> m_ByteBuffer is y, m_ByteBufferUV is uv
			m_ByteBuffer.position(0); m_ByteBufferUV.position(0);
			m_ByteBuffer.put(data, 0, size);
			// Chroma is copied from just after the luma bytes; for 640x480 that is 320*480 =
			// 153600 bytes, the whole chroma payload in either layout.
			m_ByteBufferUV.put(data, size, m_Width2*m_Height);
			m_Dirty = true;
		}
	}
	
	@Override
	protected void DestroyTexture()
	{
		super.DestroyTexture();
		if(m_TextureUV != 0) {
			int[] t = new int[1];
			t[0] = m_TextureUV;
			GLES20.glDeleteTextures(1, t, 0);
		}
		// Clearing the name makes RenderInternal skip drawing until the chroma texture is
		// recreated.
		m_TextureUV = 0;
	}
	
	@Override
	public byte[] ReadData()
	{
		return RenderAndReadData();
	}

	@Override
	protected void UpdateTextureInternal() 
	{
		if(m_ByteBufferUV == null) return;
		
		m_ByteBufferUV.position(0);
		// Semi-planar chroma has half as many rows because each texel holds two bytes: 640x480
		// NV12 gives a 320x240 two-channel texture, while planar gives a 320x480 one-channel
		// texture.
		int h = (m_TexUVFormat == GLES20.GL_LUMINANCE_ALPHA ? m_Height>>1 : m_Height);
		
		// a new frame size needs new textures
		if(m_Texture != 0 && (m_Width != m_TexWidth || m_Height != m_TexHeight)) DestroyTexture();
		// setup textures for first use..
		if(m_Texture == 0 && m_Width > 0 && m_Height > 0)
		{
			m_TexWidth = m_Width; m_TexHeight = m_Height;
			int [] texi = new int[2];
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glGenTextures(2, texi, 0);
			m_Texture = texi[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, m_Width, m_Height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, m_ByteBuffer);
			m_TextureUV = texi[1];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureUV);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, m_TexUVFormat, m_Width2, h, 0, m_TexUVFormat, GLES20.GL_UNSIGNED_BYTE, m_ByteBufferUV);
			
			GLES20.glFlush();
			// The first frame is already uploaded by glTexImage2D, so the sub-image update is
			// skipped.
			return;
		}
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture);
		GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, m_Width, m_Height, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, m_ByteBuffer);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureUV);
		GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, m_Width2, h, m_TexUVFormat, GLES20.GL_UNSIGNED_BYTE, m_ByteBufferUV);
		GLES20.glFlush();
	}
}
