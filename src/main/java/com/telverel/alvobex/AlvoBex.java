/*
 * Application subclass with no overrides, so default application behavior applies unchanged.
 */
package com.telverel.alvobex;

import android.app.Application;

public class AlvoBex extends Application {

}
