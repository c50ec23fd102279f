/*
 * Subclasses MainActivity without adding or overriding anything.
 */
package com.telverel.alvobex.ph;

import com.common.MainActivity;

public class AlvoBexMainActivity extends MainActivity {

}
