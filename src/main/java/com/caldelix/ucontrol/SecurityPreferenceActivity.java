/*
 * Keeps key and password pairs in the default shared preferences as a count plus entries indexed
 * from zero, and shows them in an editable list. The static getSecurityKeys and setSecurityKeys
 * read and write that layout, and they are what the inner fragment uses here. The fragment loads
 * the stored list into its adapter when its view is created. It writes the adapter's contents back
 * only in onDestroy, so additions, edits and clears reach storage only then.
 */
package com.caldelix.ucontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceFragmentCompat;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.view.PasswordDialog;

import java.util.ArrayList;
import java.util.List;

public class SecurityPreferenceActivity extends PreferenceFragmentActivity {

    public static List<KeyPass> getSecurityKeys(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When no count has been saved yet, it is 0 and the result is an empty list. A missing
        // indexed entry reads as an empty string.
        int keyCount = prefs.getInt("key_count", 0);

        List<KeyPass> keyPasses = new ArrayList<KeyPass>();
        for (int i=0; i<keyCount; i++) {
            keyPasses.add(new KeyPass(
                    prefs.getString("preference_key" + i, ""),
                    prefs.getString("preference_pass" + i, "")));
        }
        return keyPasses;
    }

    public static void setSecurityKeys(Context context, List<KeyPass> keyPasses) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // The count bounds every read. For example, if 3 pairs are stored and a list of 1 is
        // saved, the count becomes 1. Entries 1 and 2 stay in the preferences but are never read
        // again.
        editor.putInt("key_count", keyPasses.size());

        for (int i=0; i<keyPasses.size(); i++) {
            editor.putString("preference_key" + i, keyPasses.get(i).getKey());
            // The password is stored in string form. getSecurityKeys reads it back as a string
            // into the KeyPass constructor.
            editor.putString("preference_pass" + i, keyPasses.get(i).getPassAsString());
        }

        // commit writes synchronously, so a getSecurityKeys call right after sees the new values.
        editor.commit();
    }

    @Override
    protected String getPreferenceTitle() {
        return getString(R.string.screen_security);
    }

    @Override
    protected PreferenceFragmentCompat getPreferenceFragment() {
        return new InnerFragment();
    }

    public static class InnerFragment extends PreferenceFragmentCompat implements AdapterView.OnItemLongClickListener {

        private final int DIALOG_PASSWORD = 0;

        private ListView listView;
        private ArrayAdapter<KeyPass> adapter;
        private EditText textInput;
        private EditText passwordInput;

        private KeyPass keyPassAux;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setHasOptionsMenu(true);
        }

        /**
         * This is empty because the screen uses no preference XML. Its content is the ListView
         * that onCreateView returns.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            textInput = new EditText(getContext());
            textInput.setSingleLine(true);
            passwordInput = new EditText(getContext());
            passwordInput.setSingleLine(true);
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());

            // The adapter is built on the list loaded from storage. add and clear below change
            // only that list until onDestroy saves it.
            adapter = new ArrayAdapter<>(
                    getContext(), android.R.layout.simple_list_item_1, SecurityPreferenceActivity.getSecurityKeys(getContext()));

            listView = new ListView(getContext());
            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(this);
            return listView;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.security_menu, menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            textInput.setText("");

            if (item.getItemId() == R.id.itemNewKey) {
                // The placeholder pair is added before the dialog opens. It stays in the list, and
                // is saved later, even if the dialog is closed with no changes.
                keyPassAux = new KeyPass("New", "");
                adapter.add(keyPassAux);
                showDialog();

                return true;
            } else if (item.getItemId() == R.id.itemRemoveAll) {
                // This empties only the adapter. Storage is overwritten with a count of 0 when the
                // fragment is destroyed.
                adapter.clear();

                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onDestroy() {
            // The adapter's current items are copied in display order, so their stored indexes
            // follow the list order.
            List<KeyPass> keyPasses = new ArrayList<>();
            for (int i=0; i<adapter.getCount(); i++) {
                keyPasses.add(adapter.getItem(i));
            }

            SecurityPreferenceActivity.setSecurityKeys(getContext(), keyPasses);

            super.onDestroy();
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            keyPassAux = adapter.getItem(position);
            showDialog();

            // Returning true consumes the long click, so no ordinary click follows it.
            return true;
        }

        private void showDialog() {
            // Each call makes a new dialog for the pair held in keyPassAux, which is either the
            // new placeholder or the entry that was long-pressed.
            PasswordDialog dialog = new PasswordDialog(getContext());
            dialog.setKeyPass(keyPassAux);
            dialog.show();
        }
    }
}
