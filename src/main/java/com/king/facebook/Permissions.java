/*
 * Bridges Facebook permission checks and requests to native code. hasPermission answers at once
 * from the current access token. The two extend methods start a login flow for more read or
 * publish permissions and report the outcome later, as a PermissionEventData added to the
 * FacebookSdkWrapper event queue, which the caller has to drain. refreshPermissions asks the SDK
 * to reload the current token on the UI thread, so that later hasPermission calls see updated
 * grants.
 */
package com.king.facebook;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.king.core.activityhelper.ActivityHelper;
import com.king.facebook.eventdata.PermissionEventData;
import com.king.jnihelpers.UsedByNativeCode;

import java.util.Arrays;

@UsedByNativeCode
public class Permissions
{	
	@UsedByNativeCode
	public boolean hasPermission(String permission)
    {
    	// With no logged-in user there is no current token, so the answer is false instead of an
    	// exception.
    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
    	return accessToken != null ? accessToken.getPermissions().contains(permission) : false;
    }
    
    @UsedByNativeCode
    public void extendReadPermissions(String[] permissions) 
    {
	    Activity activity = ActivityHelper.getInstance().getActivity();
		// Each call builds a fresh callback and so a fresh event object, which keeps the results
		// of separate requests apart.
		FacebookSdkWrapper.getLoginManagerAdapter().logInWithReadPermissions(activity, Arrays.asList(permissions), new FacebookCallback<LoginResult>()
			{
				PermissionEventData permissionEventData = new PermissionEventData();
	
				@Override
				public void onSuccess(LoginResult loginResult) 
				{
					permissionEventData.success = true;
					// On success the event carries the new token string and the permissions
					// granted by this request, stored as readPermissions.
					permissionEventData.accessToken = loginResult.getAccessToken().getToken();
					permissionEventData.readPermissions = loginResult.getRecentlyGrantedPermissions().toArray(new String[0]);
					FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(permissionEventData));
				}
	
				@Override
				public void onCancel() 
				{
					// A cancel sets only the canceled flag; no token or permissions are copied.
					permissionEventData.canceled = true;
					FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(permissionEventData));
				}
	
				@Override
				public void onError(FacebookException error) 
				{
					permissionEventData.success = false;
					// The exception message is passed on so that native code can show or log the
					// reason.
					permissionEventData.errorMessage = error.getMessage();
					FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(permissionEventData));
				}
			}
		);
    }

    @UsedByNativeCode
    public void extendPublishPermissions(String[] permissions)
	{
		Activity activity = ActivityHelper.getInstance().getActivity();
		FacebookSdkWrapper.getLoginManagerAdapter().logInWithPublishPermissions(activity, Arrays.asList(permissions), new FacebookCallback<LoginResult>()
			{
				PermissionEventData permissionEventData = new PermissionEventData();

				@Override
				public void onSuccess(LoginResult loginResult)
				{
					permissionEventData.success = true;
					permissionEventData.accessToken = loginResult.getAccessToken().getToken();
					// This follows the read request's flow, except that the granted permissions
					// are stored in publishPermissions.
					permissionEventData.publishPermissions = loginResult.getRecentlyGrantedPermissions().toArray(new String[0]);
					FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(permissionEventData));
				}

				@Override
				public void onCancel()
				{
					permissionEventData.canceled = true;
					FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(permissionEventData));
				}

				@Override
				public void onError(FacebookException error)
				{
					permissionEventData.success = false;
					permissionEventData.errorMessage = error.getMessage();
					FacebookSdkWrapper.GetEventQueue().add(SdkEvent.create(permissionEventData));
				}
		}
		);
	}

	@UsedByNativeCode
	public void refreshPermissions() 
	{
		// The refresh is posted to the UI thread, is itself asynchronous and adds no event to the
		// queue.
		ActivityHelper.getInstance().getActivity().runOnUiThread(
			new Runnable()
			{
				@Override
				public void run()
				{
					AccessToken.refreshCurrentAccessTokenAsync();
				}
			}
		);
	}
}
