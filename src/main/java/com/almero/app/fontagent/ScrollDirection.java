/*
 * Direction of a drag across list rows, as ListTouchListener works it out.
 */
package com.almero.app.fontagent;

enum ScrollDirection {
	UP, DOWN;
}
