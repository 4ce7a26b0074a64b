package androidx.asynclayoutinflater;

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
        public static final int a = 2130903082;
        public static final int b = 2130903504;
        public static final int c = 2130903506;
        public static final int d = 2130903507;
        public static final int e = 2130903508;
        public static final int f = 2130903509;
        public static final int g = 2130903510;
        public static final int h = 2130903511;
        public static final int i = 2130903513;
        public static final int j = 2130903514;
        public static final int k = 2130903515;
        public static final int l = 2130904145;
        
        private
        attr()
        {
        }
    }
    
    public static final
    class color
    {
        public static final int a = 2131034963;
        public static final int b = 2131034964;
        public static final int c = 2131035013;
        public static final int d = 2131035021;
        
        private
        color()
        {
        }
    }
    
    public static final
    class dimen
    {
        public static final int a = 2131099735;
        public static final int b = 2131099736;
        public static final int c = 2131099737;
        public static final int d = 2131099738;
        public static final int e = 2131099739;
        public static final int f = 2131099740;
        public static final int g = 2131099741;
        public static final int h = 2131100200;
        public static final int i = 2131100201;
        public static final int j = 2131100202;
        public static final int k = 2131100203;
        public static final int l = 2131100204;
        public static final int m = 2131100205;
        public static final int n = 2131100206;
        public static final int o = 2131100207;
        public static final int p = 2131100208;
        public static final int q = 2131100209;
        public static final int r = 2131100210;
        public static final int s = 2131100211;
        public static final int t = 2131100212;
        public static final int u = 2131100213;
        public static final int v = 2131100214;
        
        private
        dimen()
        {
        }
    }
    
    public static final
    class drawable
    {
        public static final int a = 2131165597;
        public static final int b = 2131165598;
        public static final int c = 2131165599;
        public static final int d = 2131165600;
        public static final int e = 2131165601;
        public static final int f = 2131165602;
        public static final int g = 2131165603;
        public static final int h = 2131165604;
        public static final int i = 2131165605;
        public static final int j = 2131165606;
        public static final int k = 2131165607;
        public static final int l = 2131165608;
        
        private
        drawable()
        {
        }
    }
    
    public static final
    class id
    {
        public static final int A = 2131231547;
        public static final int B = 2131231548;
        public static final int a = 2131230776;
        public static final int b = 2131230778;
        public static final int c = 2131230779;
        public static final int d = 2131230785;
        public static final int e = 2131230787;
        public static final int f = 2131230817;
        public static final int g = 2131230874;
        public static final int h = 2131230930;
        public static final int i = 2131231028;
        public static final int j = 2131231090;
        public static final int k = 2131231091;
        public static final int l = 2131231106;
        public static final int m = 2131231110;
        public static final int n = 2131231248;
        public static final int o = 2131231250;
        public static final int p = 2131231339;
        public static final int q = 2131231340;
        public static final int r = 2131231341;
        public static final int s = 2131231342;
        public static final int t = 2131231404;
        public static final int u = 2131231405;
        public static final int v = 2131231519;
        public static final int w = 2131231520;
        public static final int x = 2131231521;
        public static final int y = 2131231527;
        public static final int z = 2131231528;
        
        private
        id()
        {
        }
    }
    
    public static final
    class integer
    {
        public static final int a = 2131296308;
        
        private
        integer()
        {
        }
    }
    
    public static final
    class layout
    {
        public static final int a = 2131427572;
        public static final int b = 2131427573;
        public static final int c = 2131427580;
        public static final int d = 2131427581;
        public static final int e = 2131427585;
        public static final int f = 2131427586;
        
        private
        layout()
        {
        }
    }
    
    public static final
    class string
    {
        public static final int a = 2131690056;
        
        private
        string()
        {
        }
    }
    
    public static final
    class style
    {
        public static final int a = 2131755449;
        public static final int b = 2131755450;
        public static final int c = 2131755452;
        public static final int d = 2131755455;
        public static final int e = 2131755457;
        public static final int f = 2131755801;
        public static final int g = 2131755802;
        
        private
        style()
        {
        }
    }
    
    public static final
    class styleable
    {
        public static final int A = 0;
        public static final int B = 1;
        public static final int C = 2;
        public static final int D = 3;
        public static final int E = 4;
        public static final int F = 5;
        public static final int G = 6;
        public static final int H = 7;
        public static final int I = 8;
        public static final int J = 9;
        public static final int K = 10;
        public static final int L = 11;
        public static final int[] M;
        public static final int N = 0;
        public static final int O = 1;
        public static final int[] a = new int[]{16843173, 16843551, 16844359, 2130903082, 2130903598};
        public static final int b = 0;
        public static final int c = 1;
        public static final int d = 2;
        public static final int e = 3;
        public static final int f = 4;
        public static final int[] g = {2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511, 2130903512};
        public static final int h = 0;
        public static final int i = 1;
        public static final int j = 2;
        public static final int k = 3;
        public static final int l = 4;
        public static final int m = 5;
        public static final int n = 6;
        public static final int[] o;
        public static final int p = 0;
        public static final int q = 1;
        public static final int r = 2;
        public static final int s = 3;
        public static final int t = 4;
        public static final int u = 5;
        public static final int v = 6;
        public static final int w = 7;
        public static final int x = 8;
        public static final int y = 9;
        public static final int[] z;
        
        private
        styleable()
        {
        }
        
        static
        {
            o = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903504, 2130903513, 2130903514, 2130903515, 2130904145};
            z = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            M = new int[]{16843173, 16844052};
        }
    }
}
