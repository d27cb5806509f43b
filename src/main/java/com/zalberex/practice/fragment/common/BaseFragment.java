/*
 * Base for the app's fragments. init(view) stores the root view and looks up the application, host
 * activity, shared Bind board and a tab adapter. Once the activity is created, inject fills view
 * fields by reflection and wires this fragment in as their listener. toIntent starts another
 * activity.
 */
package com.zalberex.practice.fragment.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.zalberex.practice.MailApp;
import com.zalberex.practice.activity.MainActivity;
import com.zalberex.practice.adapter.TabAdapter;
import com.zalberex.practice.fragment.common.bind.Bind;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("ValidFragment")
public class BaseFragment extends Fragment {
    protected MailApp mApp;
    protected View view;
    protected TabAdapter adapter;
    protected MainActivity mainActy;
    protected BaseFragment me;

    protected Bind bind;

    protected void init(View view) {
        this.view = view;

        // This cast throws ClassCastException unless the application object is a MailApp.
        mApp = (MailApp) getActivity().getApplicationContext();

        // If the host is not a MainActivity, mainActy and bind stay null, so subclasses must check
        // them before use.
        if (getActivity() instanceof MainActivity) {
            mainActy = (MainActivity) getActivity();
            bind = mainActy.board;
        }
        // The adapter uses the fragment manager this fragment belongs to, not a child manager.
        adapter = new TabAdapter(getFragmentManager());
        me = this;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // inject reads the view field, so init(view) must already have run, typically from
        // onCreateView.
        inject();
    }

    // Binds fields to views whose id matches the field name and registers this fragment as their listener
    protected void inject() {
        Class clzz = this.getClass();
        // getDeclaredFields returns only the fields of the concrete subclass, so inherited fields
        // such as view or adapter are never bound.
        Field[] fields = clzz.getDeclaredFields();
        Resources res = getResources();
        String packageName = getActivity().getPackageName();
        for (Field field : fields) {
            // getIdentifier returns 0 when no id resource has this exact name, so such fields are
            // skipped. For example, a field named btnSend binds to the view with id btnSend.
            int id = res.getIdentifier(field.getName(), "id", packageName);
            if (id != 0) {
                field.setAccessible(true);
                try {
                    View v = view.findViewById(id);
                    // An id that exists but is absent from this layout leaves the field untouched.
                    if (v == null) {
                        continue;
                    }
                    field.set(this, v);
                    // RadioGroup is tested first because it extends LinearLayout. Otherwise it
                    // would fall into the click branch and get a click listener instead of a
                    // checked-change listener.
                    if (RadioGroup.class.isAssignableFrom(field.getType())) {
                        Method m = field.getType().getMethod("setOnCheckedChangeListener", RadioGroup.OnCheckedChangeListener.class);
                        // invoke passes this as the listener. If the fragment does not implement
                        // that interface, invoke throws, the stack trace is printed, and the field
                        // keeps the view with no listener.
                        m.invoke(v, this);
                    } else if (Button.class.isAssignableFrom(field.getType()) ||
                            ImageView.class.isAssignableFrom(field.getType()) ||
                            RelativeLayout.class.isAssignableFrom(field.getType()) ||
                            LinearLayout.class.isAssignableFrom(field.getType()) ||
                            CheckBox.class.isAssignableFrom(field.getType())) {
                        Method m = field.getType().getMethod("setOnClickListener", View.OnClickListener.class);
                        m.invoke(v, this);
                    } else if (ListView.class.isAssignableFrom(field.getType())) {
                        Method m = field.getType().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class);
                        m.invoke(v, this);
                    } else if (Spinner.class.isAssignableFrom(field.getType())) {
                        Method m = field.getType().getMethod("setOnItemSelectedListener", AdapterView.OnItemSelectedListener.class);
                        m.invoke(v, this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after every field, including one whose wiring failed, because the
                // catch sits inside the if.
                field.setAccessible(false);
            }
        }
    }

    /**
     * Starts clz from the host activity. Extras are copied only when bundle is non-null.
     */
    public void toIntent(Class clz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
