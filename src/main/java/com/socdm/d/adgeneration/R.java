package com.socdm.d.adgeneration;

public final class R {
	
	private R() {}
	
	public static final class layout {
		public static final int adg_native_ad_template_rect_view = 0x7f0c0090;
		
		private layout() {}
	}
	
	public static final class id {
		public static final int adg_native_ad_template_rect_view = 0x7f090058;
		public static final int adg_native_ad_template_rect_view_ad_mark = 0x7f090059;
		public static final int adg_native_ad_template_rect_view_cta_text = 0x7f09005a;
		public static final int adg_native_ad_template_rect_view_media_container = 0x7f09005b;
		public static final int adg_native_ad_template_rect_view_sponsored = 0x7f09005c;
		public static final int adg_native_ad_template_rect_view_title = 0x7f09005d;
		
		private id() {}
	}
	
	public static final class drawable {
		public static final int adg_native_ad_template_rect_cta = 0x7f08005b;
		
		private drawable() {}
	}
	
	public static final class string {
		public static final int app_name = 0x7f0e00ab;
		
		private string() {}
	}
	
}
