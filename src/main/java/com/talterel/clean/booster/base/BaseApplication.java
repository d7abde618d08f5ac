/*
 * Empty Application subclass that adds no behaviour to the platform class.
 */
package com.talterel.clean.booster.base;

import android.app.Application;

public class BaseApplication extends Application{

}
