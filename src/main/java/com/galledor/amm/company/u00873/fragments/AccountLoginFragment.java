/*
 * Shows the login id passed in the fragment arguments and offers three actions: change the
 * password, log out, or open an external app. onClick posts HandlerConst ordinals to the
 * fragment's handler. The handler swaps fragments in R.id.fragment_container or, on logout, clears
 * the stored login and restarts AccountInfoActivity. The id is read in onAttach and shown in
 * onActivityCreated, after onCreateView has found the views. preferences and prefEditor are
 * inherited state that the handler reads and writes.
 */
package com.galledor.amm.company.u00873.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.app.AccountInfoActivity;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.util.U;

public class AccountLoginFragment extends BaseFragment implements View.OnClickListener
{
	private Button btnChangePasswd, btnLogout;
	private TextView email;
	private Button btnAppworld;	
	
	private String loginId;

	
    /**
     * The handler is public, so other code can post to it. onClick here sends only
     * replace_to_chagepasswd and replace_to_logout, so the other cases run only on messages from
     * elsewhere.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() 
    {
    	@Override 
        public void handleMessage(Message msg) 
    	{
    		// msg.what must be a HandlerConst ordinal. It is turned back into a constant by
    		// indexing handlerConst, and a value outside that array's bounds throws.
    		switch(handlerConst[msg.what])
    		{
	    		case go_account_info:
	    		{
	    			// Chooses by the stored login flag, which defaults to false when unset. True
	    			// adds another AccountLoginFragment and false adds an AccountLogoutFragment,
	    			// each placed on top and put on the back stack.
	    			if(preferences.getBoolean(Constant.is_login_success.toString(), false))
	    			{
		    			AccountLoginFragment logonFragment = new AccountLoginFragment();
		    			// The activity's intent extras become the new fragment's arguments, which
		    			// is where a new AccountLoginFragment gets its login_id.
		    			Bundle args = getActivity().getIntent().getExtras();
		    			logonFragment.setArguments(args);
		            	
		    	    	getActivity().getSupportFragmentManager()
		    	    		.beginTransaction()
		    	    		.add(R.id.fragment_container, logonFragment)
		    	    		.addToBackStack(null)
		    	    		.commit();
	    			}
	    			else
	    			{
		    			AccountLogoutFragment logoffFragment = new AccountLogoutFragment();
		    			Bundle args = getActivity().getIntent().getExtras();
		    			logoffFragment.setArguments(args);
		            	
		    	    	getActivity().getSupportFragmentManager()
		    	    		.beginTransaction()
		    	    		.add(R.id.fragment_container, logoffFragment)
		    	    		.addToBackStack(null)
		    	    		.commit();
	    			}
    	    		break;
	    		}
	    		case replace_to_login:
	    		{
	    			// Uses replace without addToBackStack, so Back does not return here after
	    			// switching to login; signup below works the same way.
	    			LoginFragment loginFragment = new LoginFragment();
	    			Bundle args = getActivity().getIntent().getExtras();
	    			loginFragment.setArguments(args);
	            	
	    	    	getActivity().getSupportFragmentManager()
	    	    		.beginTransaction()
	    	    		.replace(R.id.fragment_container, loginFragment)
	    	    		.commit();
	    	    	
	    			break;
	    		}
	    		case replace_to_logout:
	    		{
	    			// commit() writes the cleared id, name and false flag synchronously, so the
	    			// activity started next already sees the logged-out state.
	    			prefEditor.putString(Constant.login_id.toString(), "");
	    			prefEditor.putString(Constant.login_name.toString(), "");
	    			prefEditor.putBoolean(Constant.is_login_success.toString(), false);
	    			prefEditor.commit();
	    	    	
	    	    	// Restarts AccountInfoActivity with login_target_place "A" and finishes the
	    	    	// current activity, so Back cannot return to the logged-in view.
	    	    	Intent accoutIntent = new Intent(getActivity(), AccountInfoActivity.class);
	        		accoutIntent.putExtra(Constant.login_target_place.toString(), "A");
	        		AccountLoginFragment.this.startActivity(accoutIntent);
	        		getActivity().overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
	    	    	getActivity().finish();
	    			break;
	    		}
	    		case replace_to_signup:
	    		{
	    			SignUpFragment signUpFragment = new SignUpFragment();
	    			Bundle args = getActivity().getIntent().getExtras();
	    			signUpFragment.setArguments(args);
	            	
	    	    	getActivity().getSupportFragmentManager()
	    	    		.beginTransaction()
	    	    		.replace(R.id.fragment_container, signUpFragment)
	    	    		.commit();
	    			break;
	    		}
	    		case replace_to_chagepasswd:
	    		{
	    			ChangePasswdFragment cpf = new ChangePasswdFragment();
	    			Bundle args = getActivity().getIntent().getExtras();
	    			cpf.setArguments(args);
	            	
	    	    	// Unlike login and signup, the password screen goes on the back stack, so Back
	    	    	// returns to this fragment.
	    	    	getActivity().getSupportFragmentManager()
	    	    		.beginTransaction()
	    	    		.replace(R.id.fragment_container, cpf)
	    	    		.addToBackStack(null)
	    	    		.commit();
	    			break;
	    		}
	    		default:break;
    		}
    	}
    };
	
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }
    
    
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.f_account_login, container, false);
		
		
		btnChangePasswd	= (Button) 	view.findViewById(R.id.btnChangePasswd);
		btnLogout		= (Button) 	view.findViewById(R.id.btnLogout);
		btnAppworld		= (Button) 	view.findViewById(R.id.btnAppworld);
		email			= (TextView)view.findViewById(R.id.email);

		

		
		

		btnChangePasswd.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		btnAppworld.setOnClickListener(this);
		
		return view;
	}
	
	
	
	@Override
    public void onAttach(Activity activity) 
	{
        super.onAttach(activity);

        // Arguments must be set before attachment; without them, loginId stays null.
        Bundle args = getArguments();
        
        if(args != null) 
        {
        	loginId	= args.getString(Constant.login_id.toString());
        	U.v(args.getString(Constant.login_target_place.toString()));
        }
    }
	
	
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onAttach and onCreateView, so both loginId and the email view are ready.
		email.setText(loginId);
	}
	
	
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btnChangePasswd:
			{
				handler.sendEmptyMessage(HandlerConst.replace_to_chagepasswd.ordinal());
				break;
			}
			case R.id.btnLogout:
			{
				handler.sendEmptyMessage(HandlerConst.replace_to_logout.ordinal());
				break;
			}
			case R.id.btnAppworld:
			{
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launch activity.
				Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(Constant.appworld_package.toString());
				if(intent != null) 
				{
					startActivity(intent);
				}
				else
				{
					// not installed: open its store page instead
					intent = new Intent(Intent.ACTION_VIEW); 
					intent.setData(Uri.parse("market://details?id="+Constant.appworld_package.toString())); 
					startActivity(intent);
				}
				break;
			}
		}
	}
}
