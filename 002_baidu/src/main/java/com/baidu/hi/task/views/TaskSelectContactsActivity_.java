/*
 * Builds a checkbox list in code from the intent: the organizer first, then the contacts without a
 * second copy of the organizer, all ticked. A tap on the organizer's row ticks it again. The
 * confirm button collects the ticked rows, by position, into the result.
 */
package com.baidu.hi.task.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.qr.R;

import java.util.ArrayList;

/**
 * The members of a to-do, for the detail screen: every member is ticked, the organizer
 * ("orgnizer") always; untick the ones to drop and confirm. The ticked members go back as
 * "contacts" with RESULT_OK. With "select" 0 the list is only shown.
 */
public class TaskSelectContactsActivity_ extends Activity {

    /**
     * Row i of the list is members[i]; the confirm handler relies on this order.
     */
    private final ArrayList<ContactsSelectSort> members = new ArrayList<>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing value, or any value other than 1, leaves the screen read-only.
        final boolean editable = intent.getIntExtra("select", 0) == 1;
        final ContactsSelectSort organizer = intent.getParcelableExtra("orgnizer");
        ArrayList<ContactsSelectSort> contacts = intent.getParcelableArrayListExtra("contacts");
        if (organizer != null) {
            members.add(organizer);
        }
        if (contacts != null) {
            for (ContactsSelectSort contact : contacts) {
                // A contact with the organizer's imid is skipped, so the organizer appears once; a
                // contact with a null imid is always kept. Example: organizer A with contacts A
                // and B gives the rows A, B.
                if (organizer == null || contact.getImid() == null || !contact.getImid().equals(organizer.getImid())) {
                    members.add(contact);
                }
            }
        }

        ArrayList<String> names = new ArrayList<>();
        for (ContactsSelectSort member : members) {
            names.add(member.getDisplayName());
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // All rows are ticked at first, so confirming without a change returns every member.
        for (int i = 0; i < members.size(); i++) {
            listView.setItemChecked(i, true);
        }
        // A disabled list takes no taps; the confirm button is hidden as well, so nothing is
        // returned.
        listView.setEnabled(editable);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The organizer stays a member.
                if (organizer != null && position == 0) {
                    // The tap has already flipped the row, so this undoes an untick. With no
                    // organizer, row 0 is a plain contact and may be unticked.
                    listView.setItemChecked(0, true);
                }
            }
        });

        Button confirm = new Button(this);
        confirm.setText(R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<ContactsSelectSort> chosen = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < members.size(); i++) {
                    // Rows never touched are missing from the array and read as false, but every
                    // row was ticked at the start.
                    if (checked.get(i)) {
                        chosen.add(members.get(i));
                    }
                }
                Intent result = new Intent();
                result.putParcelableArrayListExtra("contacts", chosen);
                // Leaving by the back button sets no result, so the caller gets RESULT_CANCELED.
                setResult(RESULT_OK, result);
                finish();
            }
        });
        confirm.setVisibility(editable ? View.VISIBLE : View.GONE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 with height 0 lets the list take all the space above the button.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}
