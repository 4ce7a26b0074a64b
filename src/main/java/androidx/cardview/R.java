package androidx.cardview;

public
final class R
{
    private
    R()
    {
    }
    
    public static final
    class attr
    {
        public static final int a = 2130903189;
        public static final int b = 2130903190;
        public static final int c = 2130903191;
        public static final int d = 2130903193;
        public static final int e = 2130903194;
        public static final int f = 2130903195;
        public static final int g = 2130903196;
        public static final int h = 2130903314;
        public static final int i = 2130903315;
        public static final int j = 2130903317;
        public static final int k = 2130903318;
        public static final int l = 2130903320;
        
        private
        attr()
        {
        }
    }
    
    public static final
    class color
    {
        public static final int a = 2131034216;
        public static final int b = 2131034217;
        public static final int c = 2131034218;
        public static final int d = 2131034219;
        
        private
        color()
        {
        }
    }
    
    public static final
    class dimen
    {
        public static final int a = 2131099731;
        public static final int b = 2131099732;
        public static final int c = 2131099733;
        
        private
        dimen()
        {
        }
    }
    
    public static final
    class style
    {
        public static final int a = 2131755023;
        public static final int b = 2131755281;
        public static final int c = 2131755282;
        public static final int d = 2131755283;
        
        private
        style()
        {
        }
    }
    
    public static final
    class styleable
    {
        public static final int b = 0;
        public static final int c = 1;
        public static final int d = 2;
        public static final int e = 3;
        public static final int f = 4;
        public static final int g = 5;
        public static final int h = 6;
        public static final int i = 7;
        public static final int j = 8;
        public static final int k = 9;
        public static final int l = 10;
        public static final int m = 11;
        public static final int n = 12;
        public static final int[] a = new int[]{16843071, 16843072, 2130903189, 2130903190, 2130903191, 2130903193, 2130903194, 2130903195, 2130903314, 2130903315, 2130903317, 2130903318, 2130903320};
        
        private
        styleable()
        {
        }
    }
}
