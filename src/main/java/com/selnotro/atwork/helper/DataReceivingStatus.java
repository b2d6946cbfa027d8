/*
 * Tracks a boolean flag for each numeric data type in a SparseBooleanArray. After every change it
 * broadcasts, through the local broadcast manager, a single flag that is true when any type is
 * marked. On the first change, types 1 to 3 are seeded as false.
 */
package com.selnotro.atwork.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseBooleanArray;

public class DataReceivingStatus {


	public static final String DATA_RECEIVING = "DATA_RECEIVING";
	public static final String INTENT_RECEIVING_TITLE_HANDLED = "INTENT_RECEIVING_TITLE_HANDLED";


	//单例
	private static DataReceivingStatus instance;


	public SparseBooleanArray receivingStates;


	/**
	 * Created lazily on first use without locking.
	 */
	public static DataReceivingStatus getInstance() {
		if(null == instance){
			instance = new DataReceivingStatus();
		}
		return instance;
	}


	public DataReceivingStatus(){

		receivingStates = new SparseBooleanArray();

	}


	public void markHandled(Context context,int type){
		setReceivingState(context, type, true);
	}

	public void markUnhandled(Context context,int type){
		setReceivingState(context, type, false);
	}


	public void setReceivingState(Context context,int type,boolean isReceiving){

		// Seeds the known types only while the array is empty, so the first call fills it and
		// later calls just overwrite.
		if(receivingStates.size() == 0){
			initStates();
		}

		receivingStates.put(type, isReceiving);


		broadcastState(context);
	}


	public void initStates(){
		receivingStates.put(1,false);
		receivingStates.put(2,false);
		receivingStates.put(3,false);
	}


    /**
     * Sends true as soon as any stored value is true. For example, if only type 2 is marked, the
     * extra is true; after it is unmarked, the extra is false.
     */
    public void broadcastState(Context context){

        boolean isHandled = false;

        for(int loop = 0;loop < receivingStates.size();loop++){
            if(true == receivingStates.valueAt(loop) ){
                isHandled = true;
                break;
            }
        }

        Intent intent = new Intent(DATA_RECEIVING) ;
        intent.putExtra(INTENT_RECEIVING_TITLE_HANDLED, isHandled);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }



}
