// Stand-in for ARouter's IProvider (service interface of the ARouter routing library): a service
// that ARouter hands out by interface, initialised with a Context.
package com.alibaba.android.arouter.facade.template;

import android.content.Context;

public interface IProvider {
    void init(Context context);
}
