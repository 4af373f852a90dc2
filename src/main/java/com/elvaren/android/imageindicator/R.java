package com.elvaren.android.imageindicator;

public final class R {

	public final static class layout {

		public static final int image_indicator_layout = 2130968653;
	}

	public final static class id {
		public static final int image_indicater_layout = 2131558832;
		public static final int left_button = 2131558830;
		public static final int right_button = 2131558831;
		public static final int view_pager = 2131558829;
	}

	public final static class drawable {

		public static final int image_indicator_arrow_left = 2130837709;
		public static final int image_indicator_arrow_left_focus = 2130837710;
		public static final int image_indicator_arrow_left_selector = 2130837711;
		public static final int image_indicator_arrow_right = 2130837712;
		public static final int image_indicator_arrow_right_focus = 2130837713;
		public static final int image_indicator_arrow_right_selector = 2130837714;
		public static final int image_indicator_dot = 2130837715;
		public static final int image_indicator_dot_focus = 2130837716;
	}

}
