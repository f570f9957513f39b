package com.baidu.vr.vrplayer;

public final class R {

	/**
	 * raw 资源类
	 */
	public static final class raw {
		public static final int per_pixel_fragment_shader = 2131099653;

		public static final int per_pixel_fragment_shader_bitmap = 2131099654;

		public static final int per_pixel_vertex_shader = 2131099655;

	}
}
