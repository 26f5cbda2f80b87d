/*
 * Start screen offering login or sign-up. onCreateView inflates the layout and registers an empty
 * back-stack listener, which onDestroyView removes. bindViews wires both buttons to onClick, which
 * replaces this fragment with LoginFragment or RegisterFragment through FragmentNavigator.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norrivex.zavosh.sepita.R;

public class EntranceFragment extends Fragment implements View.OnClickListener {

    Button btnLogin;

    Button btnSignup;
    /**
     * Stored so that onDestroyView removes the same listener instance that onCreateView added.
     */
    FragmentManager.OnBackStackChangedListener backStackListener;

    private String param1;
    private String param2;


    public EntranceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.frg_entrance, container, false);
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(

                backStackListener = new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        // do nothing
                    }
                });
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * Called from onCreateView after inflation. Both buttons share this fragment as their click
     * listener, and onClick tells them apart by view id.
     */
    private void bindViews(View view) {
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnSignup = (Button) view.findViewById(R.id.btn_signup);

        btnSignup.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // Built on each click from the host activity and this fragment's fragment manager. Both
        // branches pass true to replaceFragment.
        FragmentNavigator fragmentNavigator = new FragmentNavigator(getActivity(),getFragmentManager());

        switch (v.getId()){
            case R.id.btn_login:{
                fragmentNavigator.replaceFragment(new LoginFragment(),true);
                break;
            }
            case R.id.btn_signup:{
                fragmentNavigator.replaceFragment(new RegisterFragment(),true);
                break;
            }
        }
    }

}
