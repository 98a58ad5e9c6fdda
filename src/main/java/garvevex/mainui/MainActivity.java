/*
 * Runs the main screen: a navigation drawer whose entries swap fragments into one container, plus
 * entry points for camera, speech and screen capture. initData lays out the activity, builds the
 * drawer and its entries through createDrawerMenu, links PubNubStore changes to badge updates and
 * registers on the event bus. After the logged user is fetched, it picks a first screen through
 * routeInitialScreen. Which task entries show depends on stored credentials and on whether the
 * user is a translator, and this is worked out again on each login event and each drawer opening.
 * Each task screen drops its matching stored messages before showing its fragment, and intents
 * with an "action" extra can jump straight to a screen.
 */
package garvevex.mainui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marstranslation.free.R;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseActivity;
import garvevex.common.BaseFragment;
import garvevex.common.BusProvider;
import garvevex.common.ErrorHandler;
import garvevex.common.LoginEvent;
import garvevex.common.api.auth.Credentials;
import garvevex.common.api.auth.LoginCallback;
import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.common.pubnub.PubNubStore;
import garvevex.common.pubnub.PubnubMessage;
import garvevex.common.storage.LoggedUserStore;
import garvevex.human.mtclientui.LoginActivity;
import garvevex.human.mtclientui.order.OrderFragmentText;
import garvevex.human.mtclientui.task.customer.TaskFragmentCompletedCustomer;
import garvevex.human.mtclientui.task.customer.TaskFragmentPendingCustomer;
import garvevex.human.mtclientui.task.customer.TaskFragmentProgressCustomer;
import garvevex.human.mtclientui.task.translator.TaskFragmentAvailableTranslator;
import garvevex.human.mtclientui.task.translator.TaskFragmentCompletedTranslator;
import garvevex.human.mtclientui.task.translator.TaskFragmentProgressTranslator;
import garvevex.machine.PrefMachine;
import garvevex.machine.capture.ScreenCaptureHelper;
import garvevex.machineui.capture.CaptureIcon;
import garvevex.machineui.ocr.ui.CameraActivity;
import garvevex.machineui.util.AnimUtils;
import garvevex.machineui.util.Utils;
import garvevex.machineui.view.MachineTranslateFragment;
import garvevex.machineui.view.SpeechFragment;

public class MainActivity extends BaseActivity {

    /**
     * Static, so the static setupToolbar can reach it. It is null until the first createDrawerMenu
     * call, and each new instance that builds its drawer replaces it.
     */
    static Drawer drawer;


    /**
     * Set to true once initData has built the drawer and registered its listener.
     */
    boolean ready;
    /**
     * Inflated once per activity in createDrawerMenu. It is both the parent of every nav item view
     * and the guard that keeps the drawer from being built twice.
     */
    View drawerHeader;

    /**
     * Callback for a nav entry, given the entry's key. createNavListener ignores the return value,
     * and every handler here returns false.
     */
    interface NavBarListener {

        boolean onNavSelected(String key);
    }

    /**
     * Holds all nav entries by key. It is null until createDrawerMenu has run, so badge and
     * routing code must run after that.
     */
    private NavBar navBar;
    private String userRole = "NULL";

    /**
     * The clicked view must carry a NavBar.Map as its tag. The key read from that map is passed to
     * the handler.
     */
    private OnClickListenerDebounced createNavListener(final NavBarListener handler) {
        return new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                NavBar.Map map = (NavBar.Map) v.getTag();
                handler.onNavSelected(map.key);
            }
        };
    }

    /**
     * The positions repeat between groups: the customer items use 0-3 and the translator items use 0-2.
     */
    private NavBar.Map createNavItem(View view, int titleRes, int iconRes, String key, int position, NavBarListener listener) {
        view.setOnClickListener(createNavListener(listener));
        NavBar.Map map = new NavBar.Map(key, view, position, new NavBar.SimpleSelector());
        map.setTitle(titleRes);
        map.setIcon(iconRes);
        return map;
    }

    /**
     * 配置toolbar和抽屉开关
     */
    public static void setupToolbar(final MainActivity activity, AppBarLayout appBar, final Toolbar toolbar, TextView tvTitle) {
        // Needs drawer already built by createDrawerMenu, because drawer.setToolbar and
        // drawer.getDrawerLayout are called below.
        ViewGroup container = activity.findViewById(R.id.toolbar_containerx);
        // The previous toolbar, if there is one, fades out before the new one takes its place.
        if (activity.toolbar != null) {
            AnimUtils.fadeOut(activity.toolbar);
        }
        // A toolbar held by another layout is detached from its parent and moved into the shared
        // container. A toolbar already in the container is left in place, so it is never added
        // twice.
        if (container.indexOfChild(toolbar) == -1) {
            ((ViewGroup) toolbar.getParent()).removeView(toolbar);
            container.addView(toolbar);

        }
        // The fade-in starts after 200 ms, giving the old toolbar's fade-out a head start. The
        // view itself is made visible right away below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimUtils.fadeIn(toolbar);
            }
        }, 200);
        toolbar.setVisibility(View.VISIBLE);
        activity.toolbar = toolbar;
        activity.setSupportActionBar(toolbar);

        drawer.setToolbar(activity, toolbar);
        activity.setupSystemBarTint();
        // A new toggle is built for each toolbar and handed to the drawer, replacing any earlier
        // one.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(activity, drawer.getDrawerLayout(), toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer refreshes its header state, badges and role entries through
                // refreshDrawer before the default open handling runs.
                activity.refreshDrawer();

                super.onDrawerOpened(drawerView);

            }
        };


        drawer.setActionBarDrawerToggle(drawerToggle);
        // The action bar title is hidden; the title goes to tvTitle instead when one is given. The
        // drawer indicator takes the place of the up arrow.
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);

        // syncState makes the indicator match whether the drawer is open right now.
        drawerToggle.syncState();

        if (appBar != null) {
            // Expanding the app bar with animation brings the new toolbar back into view if it was
            // scrolled off.
            appBar.setExpanded(true, true);
        }
        if (tvTitle != null) {
            tvTitle.setText(activity.getTitle());
        }
    }

    /**
     * 首页
     * 根据启动intent内容决定首页
     */
    final void routeInitialScreen() {
        // With no extras the default entry is picked. With extras handleIntent decides, and a
        // missing or unknown action falls back to the default as well.
        if (getIntent().getExtras() == null) {
            selectDefaultNavItem();
        } else {
            if (!handleIntent(getIntent())) {
                selectDefaultNavItem();
            }
        }
    }
    /**
     * Picks the start entry by simulating a click, so the same debounced handler a user tap runs
     * shows the fragment, selects the entry and closes the drawer. For example, a stored user with
     * isTranslator true lands on the available-tasks list; every other case lands on the new-order
     * screen.
     */
    private void selectDefaultNavItem() {
        //1.没有登陆，默认选择翻译入口
        if (Credentials.loadCredentials() == null) {
            // Only this branch checks navBar for null. The other branches rely on createDrawerMenu
            // having run, which initData does before fetchLoggedUser.
            if (navBar != null) {
                navBar.findItem("new").view.performClick();
            }
            //2.没有用户信息，默认选择翻译入口
        } else if (LoggedUserStore.getLoggedUser() == null) {
            navBar.findItem("new").view.performClick();
            //3.已登陆，开始角色路由，do navigation
        } else {
            if (LoggedUserStore.getLoggedUser().isTranslator) {
                navBar.findItem("task_available_translator").view.performClick();
            } else {
                navBar.findItem("new").view.performClick();
            }
        }
    }

    /**
     * Recounts every badge from the stored message list on each call instead of keeping running
     * totals, so the counts follow whatever PubNubStore holds. A null list counts as empty, and
     * every badge is then set to zero.
     */
    private void updateNavBadges(){
        int available = 0;
        int pending = 0;
        int progress = 0;
        int completed = 0;
        ArrayList<PubnubMessage> messages = PubNubStore.getMessages();
        if (messages == null) {
            messages = new ArrayList<>();
        }
        for (PubnubMessage message : messages) {
            // Two subtypes feed completed and two feed progress. For example, TASK_COMPLETED,
            // PROJECT_REVIEWED and TASK_WAITING_REVIEW give completed 2, progress 1 and available
            // 0. Subtypes not listed are not counted.
            switch (message.subType) {

                case TASK_COMPLETED:
                    completed++;
                    break;
                case TASK_TRANSLATING:
                    progress++;
                    break;
                case PROJECT_REVIEWED:
                    completed++;
                    break;
                case TASK_WAITING_REVIEW:
                    progress++;
                    break;
                case NEW_AVAILABLE_PROJECT:
                    available++;
                    break;

            }
        }
        // Customer and translator entries get the same completed and progress totals, whichever
        // role's entries are showing.
        navBar.findItem("task_available_translator").setBadge(available);
        navBar.findItem("task_completed_customer").setBadge(completed);
        navBar.findItem("task_completed_translator").setBadge(completed);
        navBar.findItem("task_pending_customer").setBadge(pending);
        navBar.findItem("task_progress_customer").setBadge(progress);
        navBar.findItem("task_progress_translator").setBadge(progress);
    }

    /**
     * Builds the entries in display order: each createNavItemView call appends its view to the
     * header's ll_group_human, so the order of adds here is the order on screen. drawerHeader must
     * be set first, as createDrawerMenu does.
     */
    public NavBar createNavBar(View header) {
        Log.e("wawa", "creating nav bar");
        final NavBar navBar = new NavBar();

        // Customer entries come first: new order, pending, in progress and completed. Each handler
        // shows its screen, marks its entry selected and closes the drawer.
        navBar.addItem(createNavItem(createNavItemView(), R.string.add_task, R.drawable.ic_add_black_24dp,

                "new", 0, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        openHumanTranslation(null);
                        navBar.select(key, true);
                        drawer.closeDrawer();
                        return false;
                    }
                }));
        navBar.addItem(createNavItem(createNavItemView(), R.string.pending_5, R.drawable.ic_access_time_black_48dp,
                "task_pending_customer", 1, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        showPendingCustomerTasks();
                        navBar.select(key, true);
                        drawer.closeDrawer();
                        return false;
                    }
                }));
        navBar.addItem(createNavItem(createNavItemView(), R.string.in_progress_1, R.drawable.progress,
                "task_progress_customer", 2, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        showProgressCustomerTasks();
                        navBar.select(key, true);
                        drawer.closeDrawer();
                        return false;
                    }
                }));
        navBar.addItem(createNavItem(createNavItemView(), R.string.completed_4, R.drawable.ic_done_black_48dp,
                "task_completed_customer", 3, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        showCompletedCustomerTasks();
                        navBar.select(key, true);
                        drawer.closeDrawer();
                        return false;
                    }
                }));
        // Translator entries share the in-progress and completed titles with the customer ones.
        // Lookups and visibility calls go by key, which stays distinct.
        navBar.addItem(createNavItem(createNavItemView(), R.string.available, R.drawable.ic_access_time_black_48dp,
                "task_available_translator", 0, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        showAvailableTasks();
                        navBar.select(key, true);
                        drawer.closeDrawer();
                        return false;
                    }
                }));
        navBar.addItem(createNavItem(createNavItemView(), R.string.in_progress_1, R.drawable.progress,
                "task_progress_translator", 1, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        showProgressTranslatorTasks();
                        navBar.select(key, true);
                        drawer.closeDrawer();
                        return false;
                    }
                }));
        navBar.addItem(createNavItem(createNavItemView(), R.string.completed_4, R.drawable.ic_done_black_48dp,
                "task_completed_translator", 2, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        showCompletedTranslatorTasks();
                        navBar.select(key, true);
                        drawer.closeDrawer();
                        return false;
                    }
                }));
        // The settings row lives in the header itself, not in the nav list. Without stored
        // credentials it opens login with empty callbacks instead of settings, and the drawer
        // closes in both cases.
        header.findViewById(R.id.ll_settings).setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if (Credentials.loadCredentials() == null) {
                    LoginActivity.start(MainActivity.this, new LoginCallback() {
                        @Override
                        public void onLoggedIn() {

                        }

                        @Override
                        public void onSuccess(Void aVoid) {

                        }

                        @Override
                        public void onError(MtException e) {

                        }
                    });
                } else {
                    startActivity(new Intent(activity, SettingsActivity.class));
                }
                drawer.closeDrawer();
            }
        });

        // Machine translation entry, opened with no preset text.
        navBar.addItem(createNavItem(createNavItemView(), R.string.machine_fragment_title, R.drawable.machine,
                "machine", 4, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        openMachineTranslate(null);

                        navBar.select(key, true);
                        drawer.closeDrawer();
                        return false;
                    }
                }));
        // The speech, image and capture entries never call navBar.select, so the highlight stays
        // on the last entry that switched screens.
        navBar.addItem(createNavItem(createNavItemView(), R.string.speech_recog, R.drawable.ic_mic_black_48dp,
                "speech", 5, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        showSpeechFragment();
                        drawer.closeDrawer();
                        return false;
                    }
                }));

        navBar.addItem(createNavItem(createNavItemView(), R.string.image_to_text, R.drawable.ic_camera_alt_black_36dp,
                "image", 25, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        // The camera runs as its own activity rather than as a fragment in this
                        // container.
                        CameraActivity.start(activity);
                        drawer.closeDrawer();
                        return false;
                    }
                }));
        navBar.addItem(createNavItem(createNavItemView(), R.string.screenshot, R.drawable.ic_personal_video_black_24dp,
                "capture", 26, new NavBarListener() {
                    @Override
                    public boolean onNavSelected(String key) {
                        // Screen capture asks for permission only on Lollipop and newer, and the
                        // result comes back through onActivityResult. On older systems a message
                        // is shown and the drawer stays open.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ScreenCaptureHelper.requestPermission(activity);
                            drawer.closeDrawer();
                        } else {
                            ErrorHandler.showMessage(AppProvider.getString2(R.string.six_or_more));
                        }

                        return false;
                    }
                }));
        return navBar;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout must be set first. refreshDrawer then builds the drawer and navBar that the
        // listener, badge and routing steps below rely on.
        super.initLayout(R.layout.activity_main, false);
        initComponents();
        refreshDrawer();
        ready = true;
        // Sets the store's single listener, so every change to the message list recomputes the
        // badges.
        PubNubStore.listener = new PubNubStore.MessagesListener() {
            @Override
            public void onMessagesChanged(ArrayList<PubnubMessage> messages) {
                updateNavBadges();
            }
        };

        Notif.updateNotification();
        // Clipboard monitoring starts only when its preference is on.
        if (PrefMachine.clipEnabled.getValue()) ClipboardTranslateService.startMonitor(AppProvider.getContext());
        // Registering lets each LoginEvent rerun createDrawerMenu; onDestroy unregisters.
        BusProvider.getInstance().register(this);

        // The intro runs once each time this constant is raised. A stored value below it (0 when
        // none was stored) starts the intro and stores the constant, so later launches skip it.
        final int version = 47;
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        int oldVersion = preferences.getInt("mars_translation_version_code", 0);
        if (version > oldVersion) {
            preferences.edit().putInt("mars_translation_version_code", version).apply();
            startActivity(new Intent(this, CustomIntro.class));

        }
        // The first screen is chosen only once the user fetch ends, on success or on error, so
        // selectDefaultNavItem sees the latest stored user and role.
        LoggedUserStore.fetchLoggedUser(SafeCallback.wrap(this, new UserCallback() {
            @Override
            public void onError(MtException e) {
                routeInitialScreen();
            }

            @Override
            public void onSuccess(MtUser user, boolean cached) {
                routeInitialScreen();

            }
        }));

    }


    @Override
    protected void initComponents() {

    }

    /**
     * Runs the runnable at once on the calling thread, with no posting or queuing.
     */
    public void runNow(final Runnable runnable) {
        runnable.run();

    }





    public void showPendingCustomerTasks() {

        runNow(new Runnable() {
            @Override
            public void run() {
                showFragment(new TaskFragmentPendingCustomer(), R.string.pending_5);
                setTitle(AppProvider.getString2(R.string.pending_5));
            }
        });
    }

    /**
     * Clears only TASK_TRANSLATING messages, so those leave the progress count while
     * TASK_WAITING_REVIEW messages stay counted.
     */
    public void showProgressCustomerTasks() {
        removeMessagesOfType(PubnubMessage.SubType.TASK_TRANSLATING);
        runNow(new Runnable() {
            @Override
            public void run() {
                showFragment(new TaskFragmentProgressCustomer(), R.string.in_progress_1);
                setTitle(AppProvider.getString2(R.string.in_progress_1));
            }
        });
    }

    /**
     * Saves a filtered copy instead of removing items in place, and a null stored list leaves the
     * store untouched. For example, [TASK_COMPLETED, NEW_AVAILABLE_PROJECT] with type
     * TASK_COMPLETED saves [NEW_AVAILABLE_PROJECT].
     */
    public void removeMessagesOfType(PubnubMessage.SubType type) {
        ArrayList<PubnubMessage> messages = PubNubStore.getMessages();
        if (messages != null) {
            ArrayList<PubnubMessage> list = new ArrayList<>();
            for (PubnubMessage m : messages) {
                // Enum constants compare by identity, so != matches exactly.
                if (m.subType != type) {
                    list.add(m);
                }
            }
            PubNubStore.saveMessages(list);
        }

    }

    public void showCompletedCustomerTasks() {
        removeMessagesOfType(PubnubMessage.SubType.TASK_COMPLETED);
        runNow(new Runnable() {
            @Override
            public void run() {
                showFragment(new TaskFragmentCompletedCustomer(), R.string.completed_4);
                setTitle(AppProvider.getString2(R.string.completed_4));
            }
        });
    }

    /**
     * Opening this list clears NEW_AVAILABLE_PROJECT messages, the only subtype counted in the
     * available badge.
     */
    public void showAvailableTasks() {
        removeMessagesOfType(PubnubMessage.SubType.NEW_AVAILABLE_PROJECT);
        runNow(new Runnable() {
            @Override
            public void run() {
                showFragment(new TaskFragmentAvailableTranslator(), R.string.available);
                setTitle(AppProvider.getString2(R.string.available));
            }
        });
    }

    public void showProgressTranslatorTasks() {
        removeMessagesOfType(PubnubMessage.SubType.TASK_TRANSLATING);
        runNow(new Runnable() {
            @Override
            public void run() {
                showFragment(new TaskFragmentProgressTranslator(), R.string.in_progress_1);
                setTitle(AppProvider.getString2(R.string.in_progress_1));
            }
        });
    }

    /**
     * Both subtypes that count as completed are cleared, so the completed total is zero on the
     * next recount.
     */
    public void showCompletedTranslatorTasks() {
        removeMessagesOfType(PubnubMessage.SubType.TASK_COMPLETED);
        removeMessagesOfType(PubnubMessage.SubType.PROJECT_REVIEWED);
        runNow(new Runnable() {
            @Override
            public void run() {
                showFragment(new TaskFragmentCompletedTranslator(), R.string.completed_4);
                setTitle(AppProvider.getString2(R.string.completed_4));
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // When the result yields a helper, the floating capture icon is shown with it. Otherwise
        // the result is ignored here.
        ScreenCaptureHelper captureHelper = ScreenCaptureHelper.createFromResult(activity, requestCode, resultCode, intent);
        if (captureHelper != null) {
            CaptureIcon.show(activity, captureHelper);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs when a LoginEvent is posted on the bus, and with a null event from refreshDrawer. The
     * event itself is never read.
     */
    @Subscribe
    public void createDrawerMenu(LoginEvent event) {
        // The drawer and navBar are built once per activity instance. Later calls only refresh the
        // header, badges and role entries.
        if (drawerHeader == null) {
            drawerHeader = View.inflate(this, R.layout.menu_header, null);
            drawer = new DrawerBuilder().withActivity(this).withHeader(drawerHeader)

                    .withTranslucentStatusBar(false).withActionBarDrawerToggle(false).withHeaderClickable(true)
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                            // A click on a library drawer item closes the drawer after 500 ms, and
                            // returning true reports the click as handled.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    drawer.closeDrawer();

                                }
                            }, 500);


                            return true;
                        }
                    })
                    .build();
            navBar = createNavBar(drawerHeader);

        }
        // Badges are recomputed on every call, which includes every drawer opening.
        updateNavBadges();
        final TextView tvSignin = drawerHeader.findViewById(R.id.tv_signin);
        // When logged out, the header offers registration and the default customer entries show.
        if (Credentials.loadCredentials() == null) {
            tvSignin.setText(R.string.dialog_register);
            tvSignin.setVisibility(View.VISIBLE);
            showDefaultNav();
            drawerHeader.invalidate();
        } else {
            // With stored credentials the role comes from the user fetch. If the fetch fails, the
            // header offers login and the customer entries show.
            LoggedUserStore.fetchLoggedUser(new UserCallback() {
                @Override
                public void onError(MtException e) {
                    tvSignin.setVisibility(View.VISIBLE);
                    tvSignin.setText(R.string.login);
                    showCustomerNav();
                    drawerHeader.invalidate();
                }

                @Override
                public void onSuccess(MtUser user, boolean cached) {
                    tvSignin.setVisibility(View.GONE);

                    // The role decides which group of task entries stays visible. The sign-in text
                    // is hidden in both cases.
                    if (user.isTranslator) {
                        showTranslatorNav();
                    } else {
                        showCustomerNav();
                    }


                }
            });
        }
    }

    /**
     * Reuses the login-event handler with no event to refresh the header and entries on demand.
     */
    public void refreshDrawer() {
        createDrawerMenu(null);

    }

    /**
     * Calls toggle on all seven task-related keys before a role method hides one group. The
     * machine, speech, image and capture entries are not touched here or in the role methods.
     */
    void hideAllNavItems() {
        navBar.toggle("task_available_translator");
        navBar.toggle("task_progress_translator");
        navBar.toggle("task_completed_translator");
        navBar.toggle("new");
        navBar.toggle("task_pending_customer");
        navBar.toggle("task_progress_customer");
        navBar.toggle("task_completed_customer");
    }

    void showCustomerNav() {
        userRole = "CUSTOMER";
        hideAllNavItems();
        // Hides the three translator task entries after the toggle pass.
        navBar.hide("task_available_translator");
        navBar.hide("task_progress_translator");
        navBar.hide("task_completed_translator");
        drawerHeader.invalidate();
    }

    void showTranslatorNav() {
        userRole = "TRANSLATOR";
        hideAllNavItems();

        // Hides the new-order entry along with the three customer task lists.
        navBar.hide("new");
        navBar.hide("task_pending_customer");
        navBar.hide("task_progress_customer");
        navBar.hide("task_completed_customer");
        drawerHeader.invalidate();
    }
    void showDefaultNav() {
        // Logged-out users get the customer layout.
        showCustomerNav();

    }

    /**
     * Inflates an entry and appends it to the header's human group, so drawerHeader must already
     * exist. The view is returned so createNavItem can attach its click listener.
     */
    public View createNavItemView() {
        View v = View.inflate(activity, R.layout.nav_item, null);

        ViewGroup ll = drawerHeader.findViewById(R.id.ll_group_human);
        ll.addView(v);
        return v;
    }

    public void openHumanTranslation(Bundle extras) {
        // extras goes on to the order fragment. It is null when opened from the nav entry and
        // holds the intent extras when opened by handleIntent.
        showFragment(OrderFragmentText.newInstance(extras), R.string.human_fragment_title);
        setTitle(AppProvider.getString2(R.string.human_fragment_title));

    }


    public void showFragment(BaseFragment fragment, int title) {
        // Every screen goes through here. The fragment replaces whatever is in ll_fragment, tagged
        // with its class name, after the keyboard is hidden.
        fragment.setRetainInstance(true);
        Utils.hideKeyboard(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.ll_fragment, fragment, fragment.getClass().getName());
        // commitAllowingStateLoss lets this run from callbacks that may arrive after the state is
        // saved without throwing.
        transaction.commitAllowingStateLoss();

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so the bus no longer calls into this destroyed
        // activity.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. The boolean from handleIntent is
        // ignored, so an unknown action leaves the current screen as it is.
        setIntent(intent);
        handleIntent(intent);

    }

    /**
     * Maps the "action" extra to a screen and returns true when one matched. For example, action
     * "translate_text" with data "hi" opens machine translation with "hi"; no extras or an unknown
     * action returns false.
     */
    public boolean handleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String action = extras.getString("action");
                if ("translate_text_human".equals(action)) {
                    openHumanTranslation(extras);
                    return true;
                } else if ("camera".equals(action)) {
                    startActivity(new Intent(activity, CameraActivity.class));
                    return true;
                } else if ("picture".equals(action)) {
                    // Opens the same camera activity, passing the action "picture" on to it.
                    startActivity(new Intent(activity, CameraActivity.class).putExtra("action", "picture"));
                    return true;
                } else if ("translate_text".equals(action)) {
                    openMachineTranslate(extras.getString("data"));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }

    /**
     * text may be null, as it is from the nav item. The arguments always carry action
     * "translate_text".
     */
    public void openMachineTranslate(String text) {
        setTitle(AppProvider.getString2(R.string.machine_fragment_title));
        Bundle bundle = new Bundle();
        bundle.putString("action", "translate_text");
        // A null text is stored as a null "data" value in the arguments.
        bundle.putString("data", text);
        MachineTranslateFragment fragment = new MachineTranslateFragment();
        fragment.setArguments(bundle);
        showFragment(fragment, R.string.machine_fragment_title);

    }

    public void showSpeechFragment() {

        // Speech goes through showFragment like the other screens, and the title is set after the
        // fragment is placed.
        showFragment(new SpeechFragment(), R.string.speech_recog);
        setTitle(AppProvider.getString2(R.string.speech_recog));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (drawer != null) {
        }
    }

    int savedIndex = 0;


}
