package incendo.vectir.androidclient.servers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import incendo.utility.ShortcutHelper;
import incendo.vectir.androidclient.NetworkLog;
import incendo.vectir.androidclient.R;
import incendo.vectir.androidclient.VectirApplication;
import incendo.vectir.androidclient.VectirBaseActivity;
import incendo.vectir.androidclient.profiles.controls.ProfileMenuParser;
import incendo.vectir.androidclient.settings.SettingsStorage;
import incendo.vectir.network.discovery.MagicPacketSender;
import incendo.vectir.network.model.ServerType;
import incendo.vectir.network.model.DeviceInfo;
import incendo.vectir.ui.ActionItem;
import incendo.vectir.ui.PopupMenu;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServersActivity extends VectirBaseActivity implements AdapterView.OnItemClickListener {
    private VectirApplication app;

    /**
     * Loaded in onCreate and handed to the adapter as its backing list; reloadServers clears and
     * refills this same object rather than replacing it.
     */
    private List servers;

    private ListView serversList;

    private ServerListAdapter adapter;

    /**
     * The server the last tap or context menu was opened on; handleAction and DeleteServerListener
     * both act on it, so it must be set before either runs.
     */
    DeviceInfo selectedServer;

    /**
     * Rebuilt on every tap on Honeycomb or later.
     */
    private PopupMenu popupMenu;

    /**
     * Starts the server search activity with a parameter to only search over
     * Wi-Fi
     */
    final void startServerSearch() {
        Intent i = new Intent(this, ServerSearchActivity.class);
        i.putExtra("searchWiFi", true);
        i.putExtra("searchBt", false);
        // Request code 1 makes onActivityResult reload the list when the search returns.
        this.startActivityForResult(i, 1);
    }

    /**
     * Handles the context menu item selected
     */
    final void handleAction(int action) {
        DeviceInfo server;
        Intent intent;
        // The action values are the item ids set in onCreateContextMenu and on the ActionItems in
        // onItemClick; any other value does nothing.
        switch (action) {
            case 0:
                server = selectedServer;
                // Hands the server to the application as its connection, then closes this screen
                // with result code 2 for the caller.
                app.setConnection(server);
                this.setResult(2);
                this.finish();
                break;
            case 1:
                // Marks the server as locked, which ServerListAdapter shows as the default label,
                // then saves it and reloads so the row updates.
                selectedServer.locked = true;
                SettingsStorage.saveServer(selectedServer, this);
                reloadServers();
                break;
            case 2:
                server = selectedServer;
                NetworkLog.appendLog("Manual WoL request",
                        getApplicationContext());
                // Stays true only if send raises none of the caught exceptions; each failure is
                // only written to the network log, and the toast appears only on success.
                boolean magicResult = true;
                try {
                    MagicPacketSender.send(server.model, server.firmware,
                            server.channel);
                } catch (UnknownHostException e) {
                    magicResult = false;
                    NetworkLog.appendLog("WoL - UnknownHostException",
                            getApplicationContext());
                } catch (SocketException e) {
                    magicResult = false;
                    NetworkLog.appendLog("WoL - SocketException",
                            getApplicationContext());
                } catch (IOException e) {
                    magicResult = false;
                    NetworkLog.appendLog("WoL - IOException",
                            getApplicationContext());
                } catch (IllegalArgumentException e) {
                    magicResult = false;
                    NetworkLog.appendLog("WoL - IllegalArgumentException",
                            getApplicationContext());
                }
                if (magicResult) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.magic_packet_sent),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                server = selectedServer;
                String title = server.serialNumber;
                ShortcutHelper gen = new ShortcutHelper(this);
                Map<String, String> extras = new HashMap<String, String>();
                // The shortcut carries the server's UUID as a string under the serverId key.
                extras.put("serverId", server.deviceUuid.toString());

                // Stays null when the port matches none of the three types.
                Bitmap image = null;
                if (selectedServer.port == ServerType.BLUETOOTH) {
                    image = BitmapFactory.decodeResource(getResources(),
                            R.drawable.bt_server_128);
                } else if (selectedServer.port == ServerType.WIFI) {
                    image = BitmapFactory.decodeResource(getResources(),
                            R.drawable.wifi_server_128);
                } else if (selectedServer.port == ServerType.MOBILE) {
                    image = BitmapFactory.decodeResource(getResources(),
                            R.drawable.mobile_server_128);
                }
                // The shortcut targets the profile selection activity, named by its full class
                // name.
                gen.showShortcutDialog(title,
                        "incendo.vectir.androidclient.profiles.SelectProfileActivity",
                        image, extras);
                break;
            case 4:
                server = selectedServer;
                intent = new Intent(this, EditServerActivity.class);
                intent.putExtra("serverId", server.deviceUuid.toString());
                // Request code 2 makes onActivityResult reload the list when editing returns.
                startActivityForResult(intent, 2);
                break;
            case 5:
                server = selectedServer;
                String msg = ProfileMenuParser.withUnknownSuffix(getText(
                        R.string.delete).toString()
                        + " " + server.serialNumber);
                // Nothing is removed until OK is pressed, and DeleteServerListener then reads
                // selectedServer; Cancel has no listener and only closes the dialog.
                new AlertDialog.Builder(this).setTitle(R.string.confirm)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, new DeleteServerListener(this))
                        .setNegativeButton(R.string.cancel, null).show();
                break;
        }
    }

    /**
     * Show an option dialog to set what to search for in server search
     */
    final void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.server_search_title);
        View myView = View.inflate(this, R.layout.dialog_search_server, null);

        builder.setIcon(R.drawable.appbar_search);
        builder.setView(myView);

        Resources res = getResources();

        final CheckBox wiFiCheckBox = ((CheckBox) myView
                .findViewById(R.id.chkbx_search_wifi));
        final CheckBox btCheckBox = ((CheckBox) myView
                .findViewById(R.id.chkbx_search_bt));

        // The search listener is given both checkboxes to read when Search is pressed.
        builder.setPositiveButton(res.getString(R.string.search),
                new SearchOptionsDialogListener(this, wiFiCheckBox, btCheckBox));
        builder.setNegativeButton(res.getString(R.string.cancel),
                new DismissDialogListener(this));
        // getButton only returns the button once the dialog is shown, so the Search button is
        // disabled after show() and then handed, with the other box, to each checkbox listener.
        final AlertDialog d = builder.create();
        d.show();
        final Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setEnabled(false);
        wiFiCheckBox.setOnCheckedChangeListener(new WifiSearchCheckListener(
                this, b, btCheckBox));
        btCheckBox.setOnCheckedChangeListener(new BtSearchCheckListener(
                this, b, wiFiCheckBox));
    }

    /**
     * Reloads the servers and updates the view
     */
    final void reloadServers() {
        // Refills in place because the adapter holds this list object; assigning a new list to
        // servers would leave the adapter showing the old one.
        servers.clear();
        servers.addAll(SettingsStorage.loadServers(this));
        serversList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.activity_servers;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the search return (1) and the edit return (2) reload the list, whatever their
        // result code.
        if (requestCode == 1) {
            reloadServers();
        } else if (requestCode == 2) {
            reloadServers();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu item ids equal handleAction's action values, so the id is passed straight
        // on; returning true marks the selection as handled.
        int itemId = item.getItemId();
        handleAction(itemId);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle(R.string.servers);

        app = (VectirApplication) getApplicationContext();
        serversList = findViewById(R.id.lv_servers);
        serversList.setOnItemClickListener(this);
        registerForContextMenu(serversList);

        ImageView hdrImg = findViewById(R.id.img_view_hdr);
        hdrImg.setVisibility(View.VISIBLE);
        hdrImg.setImageResource(R.drawable.server);

        // The adapter is built without checkboxes and shares this list object, which reloadServers
        // later refills.
        servers = SettingsStorage.loadServers(this);
        adapter = new ServerListAdapter(this, servers, false);
        serversList.setAdapter(this.adapter);

        ImageButton addServer = findViewById(R.id.btn_add_server);
        addServer.setOnClickListener(new AddServerClickListener(this));

        ImageButton searchServer = findViewById(R.id.btn_search_server);
        searchServer.setOnClickListener(new SearchServerClickListener(this));

        // A search starts at launch only when the caller asked for one and no servers are saved
        // yet. Default mode -1 goes straight to a Wi-Fi-only search, and any other mode first asks
        // which transports to search.
        Bundle extras = getIntent().getExtras();
        boolean startSearch = extras.getBoolean("startSearch");
        if (startSearch && servers.size() == 0) {
            if (VectirApplication.getDefaultMode() == -1) {
                startServerSearch();
            } else {
                showSearchDialog();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // When the menu is opened on a list row, that row's server becomes selectedServer;
        // otherwise the previous selection is kept.
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
            selectedServer = (DeviceInfo) servers.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        }
        // With no server chosen yet, the menu gets no items.
        if (selectedServer != null) {
            menu.setHeaderTitle(selectedServer.serialNumber);
            menu.add(Menu.NONE, 0, 0, R.string.connect);
            menu.add(Menu.NONE, 1, 0, R.string.set_default);
            // Wake is offered only for paired Wi-Fi servers, and the shortcut is left out in
            // footer mode; the same rules gate the popup menu in onItemClick.
            if (selectedServer.port == ServerType.WIFI && selectedServer.paired) {
                menu.add(Menu.NONE, 2, 0, R.string.wake);
            }
            if (VectirApplication.getDefaultMode() != VectirApplication.modeFooter) {
                menu.add(Menu.NONE, 3, 0, R.string.home_screen_shortcut);
            }
            menu.add(Menu.NONE, 4, 0, R.string.edit);
            menu.add(Menu.NONE, 5, 0, R.string.delete);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {
        // Taps outside the list's range are ignored.
        if (position >= 0 && position < servers.size()) {
            selectedServer = (DeviceInfo) servers.get(position);
            // Honeycomb or later gets the custom popup menu; earlier versions fall back to the
            // context menu built in onCreateContextMenu.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.popupMenu = new PopupMenu(this);

                Bitmap connectTypeImg = null;
                if (selectedServer.port == ServerType.BLUETOOTH) {
                    connectTypeImg = BitmapFactory.decodeResource(
                            getResources(), R.drawable.server_bt);
                } else if (selectedServer.port == ServerType.WIFI) {
                    connectTypeImg = BitmapFactory.decodeResource(
                            getResources(), R.drawable.server_wifi);
                } else if (selectedServer.port == ServerType.MOBILE) {
                    connectTypeImg = BitmapFactory.decodeResource(
                            getResources(), R.drawable.server_mobile);
                }

                Bitmap nextImg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_action_next_item);

                // The header icon is scaled to a square 1.5 times the width of the next-item icon:
                // a 48 px wide icon gives a 72 by 72 bitmap.
                float scaleFactor = (float) (nextImg.getWidth());
                int adjustedScaleInt = (int) (1.5 * scaleFactor);
                Bitmap scaledConnectTypeImg = Bitmap.createScaledBitmap(
                        connectTypeImg, adjustedScaleInt, adjustedScaleInt, false);
                this.popupMenu.addHeaderWithIcon(selectedServer.serialNumber, scaledConnectTypeImg);

                // Each ActionItem carries the action value that handleAction switches on, plus the
                // row position.
                ActionItem connect = new ActionItem(0,
                        getText(R.string.connect).toString(), 0, position, nextImg);
                popupMenu.addItem(connect);

                Bitmap favoriteImg = BitmapFactory.decodeResource(
                        getResources(), R.drawable.ic_action_accept);
                ActionItem setDefault = new ActionItem(1,
                        getText(R.string.set_default).toString(), 1, position,
                        favoriteImg);
                popupMenu.addItem(setDefault);

                if (selectedServer.port == ServerType.WIFI
                        && selectedServer.paired) {
                    ActionItem wol = new ActionItem(2, getText(R.string.wake)
                            .toString(), 2, position, BitmapFactory
                            .decodeResource(getResources(),
                                    R.drawable.ic_action_time));
                    popupMenu.addItem(wol);
                }
                if (VectirApplication.getDefaultMode() != VectirApplication.modeFooter) {
                    ActionItem homeScreenShortcut = new ActionItem(
                            3, getText(
                            R.string.home_screen_shortcut).toString(), 3,
                            position, BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_action_make_available_offline));
                    popupMenu.addItem(homeScreenShortcut);
                }

                Bitmap editImg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_action_edit);
                ActionItem editServer = new ActionItem(4,
                        getText(R.string.edit).toString(), 4, position, editImg);
                popupMenu.addItem(editServer);

                Bitmap deleteImg = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_action_discard);
                ActionItem deleteServer = new ActionItem(5,
                        getText(R.string.delete).toString(), 5, position, deleteImg);
                popupMenu.addItem(deleteServer);

                // The display size is used for a full-screen, non-focusable window of the dim
                // layout, shown at the top-left corner behind the popup.
                Display disp = this.getWindowManager().getDefaultDisplay();
                int width = disp.getWidth();
                int height = disp.getHeight();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View v = inflater
                        .inflate(R.layout.dim_background,
                                (ViewGroup) findViewById(R.id.fadePopup));
                PopupWindow dimBackgroundWindow = new PopupWindow(v, width,
                        height, false);
                dimBackgroundWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

                // PopupActionListener closes this dim window when the popup is dismissed and
                // forwards each chosen action to handleAction.
                this.popupMenu.setListener(new PopupActionListener(this, dimBackgroundWindow));
                popupMenu.show(view);
            } else {
                // The pre-Honeycomb path relies on selectedServer having just been set above.
                this.serversList.showContextMenuForChild(view);
            }
        }
    }
}
