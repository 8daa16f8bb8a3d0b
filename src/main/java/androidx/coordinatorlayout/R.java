package androidx.coordinatorlayout;

public final class R {

    private R() {}

    public static final class attr {
        public static int coordinatorLayoutStyle;
        public static int keylines;
        public static int layout_anchor;
        public static int layout_anchorGravity;
        public static int layout_behavior;
        public static int layout_dodgeInsetEdges;
        public static int layout_insetEdge;
        public static int layout_keyline;
        public static int statusBarBackground;

        private attr() {}

        static {
            coordinatorLayoutStyle = 2130903140;
            keylines = 2130903197;
            layout_anchor = 2130903201;
            layout_anchorGravity = 2130903202;
            layout_behavior = 2130903203;
            layout_dodgeInsetEdges = 2130903204;
            layout_insetEdge = 2130903205;
            layout_keyline = 2130903206;
            statusBarBackground = 2130903273;
        }
    }

    public static final class id {
        public static int bottom;
        public static int end;
        public static int left;
        public static int none;
        public static int right;
        public static int start;
        public static int top;

        private id() {}

        static {
            bottom = 2131230785;
            end = 2131230806;
            left = 2131230824;
            none = 2131230833;
            right = 2131230845;
            start = 2131230873;
            top = 2131230899;
        }
    }

    public static final class style {
        public static int Widget_Support_CoordinatorLayout;

        private style() {}

        static {
            Widget_Support_CoordinatorLayout = 2131624289;
        }
    }

    public static final class styleable {
        public static int[] CoordinatorLayout;
        public static int CoordinatorLayout_Layout_android_layout_gravity;
        public static int[] CoordinatorLayout_Layout;
        public static int CoordinatorLayout_Layout_layout_anchor;
        public static int CoordinatorLayout_Layout_layout_anchorGravity;
        public static int CoordinatorLayout_Layout_layout_behavior;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges;
        public static int CoordinatorLayout_Layout_layout_insetEdge;
        public static int CoordinatorLayout_Layout_layout_keyline;
        public static int CoordinatorLayout_keylines;
        public static int CoordinatorLayout_statusBarBackground;

        private styleable() {}

        static {
            CoordinatorLayout_Layout_layout_anchor = 1;
            CoordinatorLayout_Layout_layout_anchorGravity = 2;
            CoordinatorLayout_Layout_layout_behavior = 3;
            CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
            CoordinatorLayout_Layout_layout_insetEdge = 5;
            CoordinatorLayout_Layout_layout_keyline = 6;
            CoordinatorLayout = new int[]{2130903197, 2130903273};
            CoordinatorLayout_statusBarBackground = 1;
            CoordinatorLayout_Layout = new int[]{16842931, 2130903201, 2130903202, 2130903203, 2130903204, 2130903205, 2130903206};
            CoordinatorLayout_Layout_android_layout_gravity = 0;
        }
    }
}
