package com.vc.hwlib.video;

import android.opengl.GLES20;

/*
 * The YUV program: a second sampler, u_Texture_uv, holds the chroma plane(s).
 */
public class VideoShaderYUV extends VideoShader
{
	public int GetUTextureUV()
	{
		return GLES20.glGetUniformLocation(GetProgram(), "u_Texture_uv");
	}
}
