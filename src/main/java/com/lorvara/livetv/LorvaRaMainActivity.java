/*
 * Inherits all behaviour from MainActivity and adds no members of its own.
 */
package com.lorvara.livetv;

import com.common.MainActivity;

public class LorvaRaMainActivity extends MainActivity {
	
}
