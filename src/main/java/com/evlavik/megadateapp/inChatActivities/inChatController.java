package com.evlavik.megadateapp.inChatActivities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.advertActivities.advertActivity;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.chatActivities.chatController;
import com.evlavik.megadateapp.chatProfilActivity.chatProfilActivity;
import com.evlavik.megadateapp.inChatActivities.recyclerViewforInChat.customInChatRecycleAdapter;
import com.evlavik.megadateapp.interfaces.audioPlays;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;
import com.evlavik.megadateapp.model.SoundUploadOutputModel;
import com.evlavik.megadateapp.model.chatDelete;
import com.evlavik.megadateapp.model.chatDeleteResponse;
import com.evlavik.megadateapp.model.chatSendData;
import com.evlavik.megadateapp.model.chatSendResponse;
import com.evlavik.megadateapp.model.userBlock;
import com.evlavik.megadateapp.model.userBlockResponse;
import com.evlavik.megadateapp.model.userInformationforSearch;
import com.evlavik.megadateapp.sipActivities.SipApplication;
import com.evlavik.megadateapp.sipActivities.SipMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The conversation with one member. The openers store the member's mailbox id under "target_mid"
 * and where they want the user back under "to_inChat" (1 chat list, 2 adverts, 3 carousel).
 * Mails are read with chat/exists and chat/mails; a text goes out with textmsg/send, a voice mail
 * is recorded to megadate/newmail.mp4 and sent with mail/upload.
 */
public class inChatController extends AppCompatActivity implements View.OnClickListener, audioPlays, ActionSheet.ActionSheetListener {

    private String TAG = "inChatController";
    protected SipApplication application;
    private KProgressHUD hud;

    private RecyclerView recyclerView;
    private customInChatRecycleAdapter adapter;
    private List<inChatItem> inChatItems = new ArrayList<>();

    private TextView nicknameView;
    private EditText messageText;
    private Button back, profil, call, options, send, record;

    private MediaRecorder recorder;
    private MediaPlayer mpmail;
    private Button playingButton;
    private Boolean recording = false;

    private String mailbox_id, target_mid;
    private String nickname = "";
    // "0" until chat/exists names the conversation.
    private String chat_id = "0";

    public static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inchat);
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        // Permits disk and network work on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        mailbox_id = sharedPreferences.getString("mailbox_id", "null");
        target_mid = sharedPreferences.getString("target_mid", "null");

        init();
        showHUD();
        getNickname();
        checkChat();
    }

    /**
     * callScreen, activeChat and the current activity are set on every resume, because the
     * profile screen opened from here sets its own callScreen and current activity.
     * MyNotificationManager refreshes this screen while activeChat is true.
     */
    @Override
    protected void onResume() {
        super.onResume();
        application.setmCurrentActivity(this);
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        editor.putInt("callScreen", 11);
        editor.putBoolean("activeChat", true);
        editor.apply();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        editor.putBoolean("activeChat", false);
        editor.apply();
    }

    private void init() {
        nicknameView = findViewById(R.id.chatNickname);
        messageText = findViewById(R.id.messageText);
        back = findViewById(R.id.backFromChat);
        profil = findViewById(R.id.chatProfil);
        call = findViewById(R.id.chatCall);
        options = findViewById(R.id.chatOptions);
        send = findViewById(R.id.sendMessage);
        record = findViewById(R.id.recordMessage);

        back.setOnClickListener(this);
        profil.setOnClickListener(this);
        call.setOnClickListener(this);
        options.setOnClickListener(this);
        send.setOnClickListener(this);
        record.setOnClickListener(this);

        recyclerView = findViewById(R.id.inChatRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new customInChatRecycleAdapter(this, inChatItems, this);
        recyclerView.setAdapter(adapter);
    }

    private void showHUD() {
        int colorHud = Color.parseColor("#80ffffff");
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(colorHud)
                .show();
    }

    private void dismissHUD() {
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    private void showMessage(String message) {
        if (!isFinishing()) {
            new AlertDialog.Builder(inChatController.this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
        }
    }

    /**
     * Shows the server's message, or the generic error when it sent none.
     */
    private void showServerMessage(String message) {
        if (message != null && message.length() > 0) {
            showMessage(message);
        } else {
            showMessage(getResources().getString(R.string.error_message));
        }
    }

    /**
     * Called by MyNotificationManager when a mail arrives while this screen is open.
     */
    public void updateRecyclerView() {
        checkChat();
    }

    private void getNickname() {
        Service service = Client.getClient(this).create(Service.class);
        Call<userInformationforSearch> call = service.getUserNickName(target_mid);
        call.enqueue(new Callback<userInformationforSearch>() {
            @Override
            public void onResponse(Call<userInformationforSearch> call, Response<userInformationforSearch> response) {
                userInformationforSearch info = response.body();
                if (info != null && "1".equals(info.getStatus()) && info.getMailbox() != null) {
                    if (info.getMailbox().getUser() != null) {
                        nickname = info.getMailbox().getUser().getNickname();
                    } else {
                        nickname = info.getMailbox().getMailbox();
                    }
                    nicknameView.setText(nickname);
                }
            }

            @Override
            public void onFailure(Call<userInformationforSearch> call, Throwable t) {
                Log.d("Error", t.getMessage());
            }
        });
    }

    /**
     * chat/exists answers the chat id, or 0 while the two have no conversation yet.
     */
    private void checkChat() {
        Service service = Client.getClient(this).create(Service.class);
        Call<Integer> call = service.checkChat(mailbox_id, target_mid);
        call.enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                if (response.isSuccessful() && response.body() != null) {
                    chat_id = String.valueOf(response.body());
                    if (response.body() > 0) {
                        getMails(chat_id);
                    } else {
                        dismissHUD();
                    }
                } else {
                    dismissHUD();
                    showMessage(getResources().getString(R.string.error_message));
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissHUD();
                showMessage(getResources().getString(R.string.error_message));
            }
        });
    }

    /**
     * Each mail holds mail_id, from_id, to_id, text ("AudioFile" for a voice mail) and date in epoch
     * seconds. The own mailbox id goes into the item's image, as customInChatViewAdapter reads it.
     */
    private void getMails(String chatID) {
        Service service = Client.getClient(this).create(Service.class);
        Call<JsonArray> call = service.getMailsFromChat(chatID);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.isSuccessful()) {
                    String json = new Gson().toJson(response.body());
                    try {
                        List<inChatItem> items = new ArrayList<>();
                        JSONArray mails = new JSONArray(json);
                        for (int i = 0; i < mails.length(); i++) {
                            JSONObject m = mails.getJSONObject(i);
                            items.add(new inChatItem(m.getString("from_id"), m.getString("to_id"), m.getString("mail_id"),
                                    m.getString("text"), m.getString("date"), mailbox_id));
                        }
                        inChatItems = items;
                        adapter.setItems(inChatItems);
                        adapter.notifyDataSetChanged();
                        if (inChatItems.size() > 0) {
                            recyclerView.scrollToPosition(inChatItems.size() - 1);
                        }
                    } catch (Exception e) {
                        Log.i("Json Convert exception:", e.toString());
                    }
                }
                dismissHUD();
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                dismissHUD();
                showMessage(getResources().getString(R.string.error_message));
            }
        });
    }

    private void sendText() {
        String text = messageText.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            showMessage(getResources().getString(R.string.inchat_empty_message));
            return;
        }
        showHUD();
        Service service = Client.getClient(this).create(Service.class);
        Call<chatSendResponse> call = service.chatSend(new chatSendData(mailbox_id, target_mid, text));
        call.enqueue(new Callback<chatSendResponse>() {
            @Override
            public void onResponse(Call<chatSendResponse> call, Response<chatSendResponse> response) {
                if (response.body() != null && "1".equals(response.body().getStatus())) {
                    messageText.setText("");
                    checkChat();
                } else {
                    dismissHUD();
                    showServerMessage(response.body() != null ? response.body().getMessage() : null);
                }
            }

            @Override
            public void onFailure(Call<chatSendResponse> call, Throwable t) {
                dismissHUD();
                showMessage(getResources().getString(R.string.error_message));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backFromChat:
                goBack();
                break;
            case R.id.chatProfil:
                startActivity(new Intent(this, chatProfilActivity.class));
                break;
            case R.id.chatCall:
                // SipMain dials target_mid once when "call" is set, then returns by callScreen 11.
                SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
                editor.putBoolean("call", true);
                editor.apply();
                Intent callIntent = new Intent(this, SipMain.class);
                callIntent.putExtra("callname", nickname);
                startActivity(callIntent);
                break;
            case R.id.chatOptions:
                openOptions();
                break;
            case R.id.sendMessage:
                sendText();
                break;
            case R.id.recordMessage:
                // The first tap records, the second stops and sends the voice mail.
                if (checkPermission()) {
                    if (!recording) {
                        startRecording();
                        recording = true;
                        record.setBackgroundResource(R.drawable.iconrecordrot);
                    } else {
                        stopRecording();
                        recording = false;
                        record.setBackgroundResource(R.drawable.takerecord);
                        uploadMail();
                    }
                }
                break;
        }
    }

    /**
     * Back to the screen that opened the chat; the carousel and the adverts rebuild their list
     * from the cache when from_inChat is set. to_inChat is cleared, so an opener that sets none
     * (the mailbox search) comes back to the chat list.
     */
    private void goBack() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        int to_inChat = sharedPreferences.getInt("to_inChat", 1);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("to_inChat", 0);
        Intent intent;
        if (to_inChat == 2) {
            editor.putBoolean("from_inChat", true);
            intent = new Intent(this, advertActivity.class);
        } else if (to_inChat == 3) {
            editor.putBoolean("from_inChat", true);
            intent = new Intent(this, karussellActivity.class);
        } else {
            intent = new Intent(this, chatController.class);
        }
        editor.apply();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /* voice mail: record, send, play */

    public void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(getFilename());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        if (null != recorder) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    private String getFilename() {
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), "megadate");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return (folder.getAbsolutePath() + "/" + "newmail.mp4");
    }

    private void uploadMail() {
        RequestBody from_id = RequestBody.create(MediaType.parse("text/plain"), mailbox_id);
        RequestBody to_id = RequestBody.create(MediaType.parse("text/plain"), target_mid);
        File file = new File(getFilename());
        RequestBody requestFile = RequestBody.create(MediaType.parse("video/mp4"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("audioFiles", file.getName(), requestFile);

        showHUD();
        Service service = Client.getClient(this).create(Service.class);
        Call<SoundUploadOutputModel> call = service.messageUpload(from_id, to_id, body);
        call.enqueue(new Callback<SoundUploadOutputModel>() {
            @Override
            public void onResponse(Call<SoundUploadOutputModel> call, Response<SoundUploadOutputModel> response) {
                if (response.body() != null && "1".equals(response.body().getStatus())) {
                    checkChat();
                } else {
                    dismissHUD();
                    showServerMessage(response.body() != null ? response.body().getMessage() : null);
                }
            }

            @Override
            public void onFailure(Call<SoundUploadOutputModel> call, Throwable t) {
                dismissHUD();
                showMessage(getResources().getString(R.string.error_message));
                Log.d("Error", t.getMessage());
            }
        });
    }

    /**
     * A play tap in a row: the mail's id and the own mailbox id (the adapter passes it for both
     * directions). The mail is fetched with mail/{mail id}/{mailbox id} and played.
     */
    @Override
    public void getID(String data, String from_id, Button playBTN) {
        if (checkPermission()) {
            playingButton = playBTN;
            playBTN.setBackgroundResource(R.drawable.icon_pause);
            getSound(data, from_id);
        }
    }

    private void getSound(String mail_id, String mailboxId) {
        Service service = Client.getClient(this).create(Service.class);
        Call<ResponseBody> call = service.getSoundFileforChat(mail_id, mailboxId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (!writeResponseBodyToDisk(response.body())) {
                        playingButton.setBackgroundResource(R.drawable.icon_play);
                        showMessage(getResources().getString(R.string.error_message));
                    }
                } else {
                    playingButton.setBackgroundResource(R.drawable.icon_play);
                    showMessage(getResources().getString(R.string.error_message));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                playingButton.setBackgroundResource(R.drawable.icon_play);
                showMessage(getResources().getString(R.string.error_message));
            }
        });
    }

    /**
     * Writes the mail to megachatbox/lastMail.mp4 and plays it; the play icon comes back when it
     * ends. False when the file cannot be written or played.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "megachatbox");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File outputFile = new File(folder, "lastMail.mp4");

            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(outputFile);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();

                if (mpmail != null) {
                    mpmail.release();
                }
                mpmail = MediaPlayer.create(this, Uri.parse(outputFile.getAbsolutePath()));
                if (mpmail != null) {
                    final Button button = playingButton;
                    mpmail.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            button.setBackgroundResource(R.drawable.icon_play);
                        }
                    });
                    mpmail.setLooping(false);
                    mpmail.start();
                    return true;
                }
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mpmail != null) {
            mpmail.release();
            mpmail = null;
        }
    }

    /* options: delete the chat, block the member */

    public void openOptions() {
        ActionSheet.createBuilder(getApplicationContext(), getSupportFragmentManager())
                .setCancelButtonTitle(getResources().getString(R.string.cancel))
                .setOtherButtonTitles(getResources().getString(R.string.inchat_delete), getResources().getString(R.string.inchat_block))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        if (isCancel) {
            actionSheet.dismiss();
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Same order as setOtherButtonTitles: 0 delete, 1 block.
        switch (index) {
            case 0:
                showAlert(getResources().getString(R.string.inchat_delete1), true);
                break;
            case 1:
                showAlert(getResources().getString(R.string.inchat_block1), false);
                break;
            default:
                break;
        }
    }

    private void showAlert(String question, final boolean delete) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(question);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (delete) {
                    deleteChat();
                } else {
                    blockUser();
                }
            }
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * On success a dialog says what was done and its OK leads back to the opener.
     */
    private void showSuccess(int message) {
        if (!isFinishing()) {
            new AlertDialog.Builder(inChatController.this)
                    .setMessage(getResources().getString(message))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            goBack();
                        }
                    }).show();
        }
    }

    private void deleteChat() {
        Service service = Client.getClient(this).create(Service.class);
        Call<chatDeleteResponse> call = service.chat_delete(new chatDelete(mailbox_id, chat_id));
        call.enqueue(new Callback<chatDeleteResponse>() {
            @Override
            public void onResponse(Call<chatDeleteResponse> call, Response<chatDeleteResponse> response) {
                if (response.body() != null && "1".equals(response.body().getStatus())) {
                    showSuccess(R.string.inchat_deleted);
                } else {
                    showServerMessage(response.body() != null ? response.body().getMessage() : null);
                }
            }

            @Override
            public void onFailure(Call<chatDeleteResponse> call, Throwable t) {
                showMessage(getResources().getString(R.string.error_message));
            }
        });
    }

    private void blockUser() {
        Service service = Client.getClient(this).create(Service.class);
        Call<userBlockResponse> call = service.user_block(new userBlock(mailbox_id, target_mid));
        call.enqueue(new Callback<userBlockResponse>() {
            @Override
            public void onResponse(Call<userBlockResponse> call, Response<userBlockResponse> response) {
                if (response.body() != null && "1".equals(response.body().getStatus())) {
                    showSuccess(R.string.inchat_blocked);
                } else {
                    showServerMessage(response.body() != null ? response.body().getMessage() : null);
                }
            }

            @Override
            public void onFailure(Call<userBlockResponse> call, Throwable t) {
                showMessage(getResources().getString(R.string.error_message));
            }
        });
    }

    /**
     * Both storage permissions are needed to write the recording and the downloaded mail.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            return false;
        }
    }
}
