package com.vc.hwlib.video;

import android.opengl.GLES20;
import android.util.Log;

/*
 * A GL program drawing a textured quad: attributes a_Position and a_TexCoords, sampler u_Texture.
 */
public class VideoShader
{
	private static final String LOG_TAG = "VideoShader";

	private int m_Program = 0;
	private int m_UTexture = -1, m_APosition = -1, m_ATexCoords = -1;

	/**
	 * Compiles and links both stages on the current GL context. False, with nothing kept, when
	 * either fails.
	 */
	public boolean CreateFullShader(String vertex, String fragment)
	{
		int vs = Compile(GLES20.GL_VERTEX_SHADER, vertex);
		int fs = Compile(GLES20.GL_FRAGMENT_SHADER, fragment);
		if (vs == 0 || fs == 0) {
			GLES20.glDeleteShader(vs);
			GLES20.glDeleteShader(fs);
			return false;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vs);
		GLES20.glAttachShader(program, fs);
		GLES20.glLinkProgram(program);
		// The program keeps the stages, so they can be flagged for deletion now.
		GLES20.glDeleteShader(vs);
		GLES20.glDeleteShader(fs);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e(LOG_TAG, "Link failed: " + GLES20.glGetProgramInfoLog(program));
			GLES20.glDeleteProgram(program);
			return false;
		}
		m_Program = program;
		m_UTexture = GLES20.glGetUniformLocation(program, "u_Texture");
		m_APosition = GLES20.glGetAttribLocation(program, "a_Position");
		m_ATexCoords = GLES20.glGetAttribLocation(program, "a_TexCoords");
		return true;
	}

	private static int Compile(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e(LOG_TAG, "Compile failed: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	public void Destroy()
	{
		if (m_Program != 0) GLES20.glDeleteProgram(m_Program);
		m_Program = 0;
	}

	public int GetProgram() { return m_Program; }
	public int GetUTexture() { return m_UTexture; }
	public int GetAPosition() { return m_APosition; }
	public int GetATexCoords() { return m_ATexCoords; }
}
