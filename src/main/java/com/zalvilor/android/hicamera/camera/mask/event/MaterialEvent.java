/*
 * A plain holder that carries an action, a category, an optional type and an optional WinkEvent;
 * each longer constructor delegates to the shorter one, so fields it does not set keep their
 * defaults of 0 or null.
 */
package com.zalvilor.android.hicamera.camera.mask.event;

import android.support.annotation.Keep;

import com.zalvilor.android.download.support.WinkEvent;

@Keep
public class MaterialEvent {
	public MaterialEvent(){

	}
	public MaterialEvent(int action, int category){
		this.action = action;
		this.category = category;
	}

	public MaterialEvent(int action, int category, int type){
		this(action, category);
		this.type = type;
	}

	public MaterialEvent(int action, int category, int type, WinkEvent winkEvent){
		this( action, category, type);
		this.winkEvent = winkEvent;
	}
	public int action;
	public int category;
	public int type;
	public WinkEvent winkEvent;
}
