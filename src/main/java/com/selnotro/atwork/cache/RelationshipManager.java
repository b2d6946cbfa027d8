/*
 * Keeps stored user relationships in sync through RelationshipDao, split into type 1 (friends) and
 * type 2 (others). Each public method starts an AsyncTask on ThreadPool's executor and returns at
 * once. Database work runs in doInBackground between the IxnodorThreadStart and IxnodorThreadEnd
 * calls, and results come back in onPostExecute on the main thread. The single instance is created
 * eagerly and holds no state.
 */
package com.selnotro.atwork.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.velbevan.db.service.dao.RelationshipDao;
import com.selnotro.atwork.infrastructure.support.ThreadPool;
import com.selnotro.atwork.infrastructure.model.Relationship;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.contact.callback.ContactListFragment;

import java.util.ArrayList;
import java.util.List;

public class RelationshipManager {
    private static final String TAG = RelationshipManager.class.getSimpleName();
    private static RelationshipManager instance = new RelationshipManager();
    
    /**
     * saveRelationship passes either "success" or "fail" as the single argument.
     */
    public interface RelationshipCallback {
        void onResult(Object... restlt);
    }

    private RelationshipManager(){
    }

    public static RelationshipManager getInstance() {
        return instance;
    }
    
    /**
     * Replaces all relationships of one type with the given users: friend true writes type 1, and
     * false writes type 2. An empty list returns at once, so the stored relationships of that type
     * are kept rather than cleared.
     */
    public void updateRelationships(final Context context, final List<User> users, final boolean friend){
    	if(!users.isEmpty()){
	        new AsyncTask<Void, Void, Boolean>(){
	            @Override
	            protected Boolean doInBackground(Void... params) {
	            	MobileDispatcher.IxnodorThreadStart();
	                // type 1 for friends, type 2 otherwise
	                if(friend){
	                    // Removing first makes this a full replace, so users dropped from the list
	                    // lose their relationship. The type goes to the remove call as a string
	                    // but into mType as an int.
	                    RelationshipDao.getInstance().removeRelationshipsOfType(String.valueOf(1));
	                }else{
	                    RelationshipDao.getInstance().removeRelationshipsOfType(String.valueOf(2));
	                }
	            	List<Relationship> relationships = new ArrayList<>();
	            	Relationship r;
	            	for(User user : users){
	            		r = new Relationship();
	            		r.mUserId = user.mUserId;
	            		if(friend){
	            			r.mType = 1;
	            		}else{
	            			r.mType = 2;
	            		}
	            		relationships.add(r);
	            	}
					Boolean retL = RelationshipDao.getInstance().saveRelationships(relationships);
	            	MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
	                return retL;
	            }

	            @Override
	            protected void onPostExecute(Boolean result) {
	                // Contact list listeners are told only when the save succeeded.
	                if(result){
	                	ContactListFragment.sendContactDataChanged(context);
	                }
	            }
	        }.executeOnExecutor(ThreadPool.getExecutor());
    	}
    }
    
    public void saveRelationship(final Relationship relationship, final RelationshipCallback callback){
    	 new AsyncTask<Void, Void, Boolean>(){
             @Override
             protected Boolean doInBackground(Void... params) {
            	 MobileDispatcher.IxnodorThreadStart();
            	 Boolean retB = RelationshipDao.getInstance().saveRelationship(relationship);
            	 MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                 return retB;
             }

             @Override
             protected void onPostExecute(Boolean result) {
            	 // With a null callback, the save is fire-and-forget.
            	 if(callback != null) {
	            	  if(result){
	            		  callback.onResult("success");
	                  }else{
	                	  callback.onResult("fail");
	                  }
            	 }
             }
         }.executeOnExecutor(ThreadPool.getExecutor());
    }
    
    /**
     * Deletes the stored relationship for this user and type through removeRelationship. The
     * result is not reported.
     */
    public void updateRelationshipType(final String userId, final String type){
    	new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
            	MobileDispatcher.IxnodorThreadStart();
            	Boolean retB = RelationshipDao.getInstance().removeRelationship(userId, type);
            	MobileDispatcher.IxnodorThreadEnd("android.os.AsyncTask", "doInBackground");
                return retB;
            }
    	}.executeOnExecutor(ThreadPool.getExecutor());
    }
}
