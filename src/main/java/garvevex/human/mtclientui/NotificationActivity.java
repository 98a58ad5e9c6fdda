/*
 * Lists the messages held in PubNubStore in a reversed vertical list. Tapping a message opens its
 * task screen, clears the message's new flag and saves the adapter's list back to the store. A
 * menu action empties the store and closes the screen.
 */
package garvevex.human.mtclientui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.common.AppProvider;
import garvevex.common.BaseActivity;
import garvevex.common.ErrorHandler;
import garvevex.common.pubnub.PubNubStore;
import garvevex.common.pubnub.PubnubMessage;
import garvevex.human.adapter.NotificationRecyclerViewAdapter;

public class NotificationActivity extends BaseActivity {
    private RecyclerView recyclerView;

    NotificationRecyclerViewAdapter adapter;

    private void setupRecyclerView() {
        // The adapter is built from the messages stored at call time, so it does not update when
        // the store changes until this method runs again.
        adapter = new NotificationRecyclerViewAdapter(PubNubStore.getMessages(),
            new NotificationRecyclerViewAdapter.OnListFragmentInteractionListener() {
                @Override
                public void onMessageClick(PubnubMessage pubnubMessage) {
                    // Opens the task by the message's taskId, using the application context and
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = InstantTranslationTaskActivity.createIntent(AppProvider.getContext(), pubnubMessage.taskId)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NotificationActivity.this.startActivity(intent);
                    // The flag is changed before saving so the stored copy keeps the read state,
                    // and notifyDataSetChanged then redraws the row.
                    pubnubMessage.isNew = false;
                    PubNubStore.saveMessages(adapter.messages);
                    adapter.notifyDataSetChanged();
                }
            }
        );


        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // With reverse layout, item 0 sits at the bottom and later items stack above it, so the
        // last message in the stored list appears at the top.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initLayout(R.layout.fragment_notification, true);
        // recyclerView must already be assigned by initComponents, because setupRecyclerView calls
        // methods on it.
        setupRecyclerView();
        setTitle(R.string.project_updates);
    }

    @Override
    protected void initComponents() {
        recyclerView = (RecyclerView)findViewById(R.id.rv);
        this.toolbar = (Toolbar)findViewById(R.id.actionbar);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history_clear, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked: selecting any menu item replaces the stored messages with an
        // empty list, rebuilds the adapter from it and closes the screen.
        PubNubStore.saveMessages(new ArrayList<PubnubMessage>());
        ErrorHandler.showMessage("Cleared");
        setupRecyclerView();

        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
