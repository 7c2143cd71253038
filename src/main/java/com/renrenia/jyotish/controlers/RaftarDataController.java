/*
 * Holds values in memory under an enum key, in static maps shared across the process and reached
 * through a lazily created singleton. Setters store SaveDateBasedOnDate values under fixed keys
 * (STATE, RASHI, KALL) or under any caller-given key, getters cast them back, and clear methods
 * remove them. Nothing is written to storage, so stored values last only as long as the process.
 */
package com.renrenia.jyotish.controlers;

import android.content.Context;

import com.renrenia.jyotish.model.SaveDateBasedOnDate;

import java.util.HashMap;
import java.util.List;

public class RaftarDataController {
	public static final String TAG = RaftarDataController.class.getName();
	/**
	 * Created by the first getInstance call and reused by every later one.
	 */
	private static RaftarDataController mInstance = null;
	private final Context mContext;
	public static HashMap<key, List> mCacheList = null;
	/**
	 * Values are typed as Object, so each getter's cast assumes only SaveDateBasedOnDate values
	 * were put under its key.
	 */
	public static HashMap<key, Object> mCache = null;
	

	/**
	 * Only the first context's application context is kept, so no activity outlives its screen
	 * here; contexts passed in later calls are ignored. The maps are
	 * created here and not in the constructor, so call this before any setter or clear method.
	 */
	public static RaftarDataController getInstance(Context activity) {
		if (mInstance == null) {
			mInstance = new RaftarDataController(activity.getApplicationContext());
		}
		if (mCacheList == null) {
			mCacheList = new HashMap<RaftarDataController.key, List>();
		}
		if (mCache == null) {
			mCache = new HashMap<RaftarDataController.key, Object>();
		}

		return mInstance;
	}

	/**
	 * Twelve sign keys followed by STATE, RASHI and KALL; any key can also go to the generic
	 * methods, so a generic call with STATE reads or overwrites the same entry as
	 * setStateBasedOnDate.
	 */
	public enum key {
		MESH, VRISHABH, MITHUN, KARK, SINGH, KANYA, TULA, VRISHCHIK, DHANU, MAKAR, KUMBH, MEEN, STATE, RASHI, KALL
	};

	/**
	 * Calling this directly skips the map creation done in getInstance.
	 */
	public RaftarDataController(Context context) {
		mContext = context;
	}

	public void setStateBasedOnDate(SaveDateBasedOnDate state) {
		mCache.put(key.STATE, state);
	}
	
	public void clearStateBasedOnDate() {
		mCache.remove(key.STATE);
	}

	public SaveDateBasedOnDate getStateBasedOnDate() {
		SaveDateBasedOnDate state = null;
		// Returns null when the maps have not been created yet or the key is absent.
		if(mCache != null && mCache.containsKey(key.STATE)){
			state = (SaveDateBasedOnDate) mCache.get(key.STATE);
		}
		return state;
	}
	public void setRashiBasedOnDate(SaveDateBasedOnDate state) {
		mCache.put(key.RASHI, state);
	}
	
	public void clearRashiBasedOnDate() {
		mCache.remove(key.RASHI);
	}

	public SaveDateBasedOnDate getRashiBasedOnDate() {
		SaveDateBasedOnDate rashi = null;
		if(mCache != null && mCache.containsKey(key.RASHI)){
			rashi = (SaveDateBasedOnDate) mCache.get(key.RASHI);
		}
		return rashi;
	}
	
	
	public void setKaalBasedOnDate(SaveDateBasedOnDate state) {
		mCache.put(key.KALL, state);
	}
	
	public void clearKaalBasedOnDate() {
		mCache.remove(key.KALL);
	}

	/**
	 * Reads the KALL entry written by setKaalBasedOnDate.
	 */
	public SaveDateBasedOnDate getKaalBasedOnState() {
		SaveDateBasedOnDate state = null;
		if(mCache != null && mCache.containsKey(key.KALL)){
			state = (SaveDateBasedOnDate) mCache.get(key.KALL);
		}
		return state;
	}
	
	/**
	 * common methods for all rashi data.....
	 * */
	public void setAnyRashiBasedOnDate(key rashiKey, SaveDateBasedOnDate rashi) {
		mCache.put(rashiKey, rashi);
	}
	
	
	public void clearAnyRashiBasedOnDate(key rashiKey) {
		mCache.remove(rashiKey);
	}

	public SaveDateBasedOnDate getAnyRashiBasedOnDate(key rashiKey) {
		SaveDateBasedOnDate rashi = null;
		// Also returns null when null itself was stored, since HashMap accepts null values and
		// containsKey is then true.
		if(mCache != null && mCache.containsKey(rashiKey)){
			rashi = (SaveDateBasedOnDate) mCache.get(rashiKey);
		}
		return rashi;
	}

}
