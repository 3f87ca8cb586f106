// Stand-in for LeanCloud ChatKit's LCIMConversationFragment (with the app fork's read-only switch and tips): message list, text input and send.
package cn.leancloud.chatkit.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.cache.LCIMConversationItemCache;
import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;
import cn.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LCIMConversationFragment extends Fragment {
  /** The app's holders of its CustomMessage (com.ralnolio), by attrs: a health record, or a health info table with memberObjectId. */
  private static final String RECORD_HOLDER = "com.ralnolio.viewholder.LCIMChatItemHealthRecordHolder";
  private static final String TABLE_HOLDER = "com.ralnolio.viewholder.LCIMChatItemHealthInfoTableHolder";
  private static final String MUTE_ACTIVITY = "com.ralnolio.activity.MuteSettingActivity";

  private AVIMConversation conversation;
  private boolean enable = true;
  private int tip = -1;
  private final List<AVIMMessage> messages = new ArrayList<>();
  private final ChatAdapter adapter = new ChatAdapter();
  private TextView tipView;
  private RecyclerView listView;
  private EditText input;
  private Button send;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // before the app's subscribers, so that a message shown in the open chat is read
    EventBus.getDefault().register(this, 1);
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Context ctx = inflater.getContext();
    LinearLayout root = new LinearLayout(ctx);
    root.setOrientation(LinearLayout.VERTICAL);
    LinearLayout bar = new LinearLayout(ctx);
    tipView = new TextView(ctx);
    bar.addView(tipView, new LinearLayout.LayoutParams(0, -2, 1));
    TextView mute = new TextView(ctx);
    mute.setText("消息免打扰");
    mute.setPadding(16, 16, 16, 16);
    mute.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          Class.forName(MUTE_ACTIVITY).getMethod("start", Context.class, String.class)
              .invoke(null, getActivity(), conversation.getConversationId());
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    });
    bar.addView(mute);
    root.addView(bar);
    listView = new RecyclerView(ctx);
    listView.setLayoutManager(new LinearLayoutManager(ctx));
    listView.setAdapter(adapter);
    root.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
    LinearLayout inputBar = new LinearLayout(ctx);
    // Text is the only input here, while ChatKit's input bar can also send pictures and voice.
    input = new EditText(ctx);
    inputBar.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
    send = new Button(ctx);
    send.setText("发送");
    send.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendText();
      }
    });
    inputBar.addView(send);
    root.addView(inputBar);
    apply();
    return root;
  }

  public void setConversation(AVIMConversation conversation) {
    this.conversation = conversation;
    // Loads up to the latest 100 messages once, where ChatKit's fragment loads a page and fetches
    // older messages when the list is pulled down.
    conversation.queryMessages(100, new AVIMMessagesQueryCallback() {
      @Override
      public void done(List<AVIMMessage> list, AVIMException e) {
        if (e == null) {
          messages.clear();
          messages.addAll(list);
          refresh();
        }
      }
    });
  }

  /** False: read only, as when the membership has expired. */
  public void setIsEnable(boolean enable) {
    this.enable = enable;
    apply();
  }

  /** -1 no tip, 1 the membership has expired, 2 it expires within seven days. */
  public void setShowInvalidTip(int tip) {
    this.tip = tip;
    apply();
  }

  private void apply() {
    if (input == null) {
      return;
    }
    input.setEnabled(enable);
    send.setEnabled(enable);
    input.setHint(enable ? "请输入消息" : "会员已过期，无法发送消息");
    tipView.setText(tip == 1 ? "您的会员已过期，无法继续咨询医生" : tip == 2 ? "您的会员将在7天内到期，请及时续费" : "");
    tipView.setVisibility(tip == 1 || tip == 2 ? View.VISIBLE : View.INVISIBLE);
  }

  private void sendText() {
    String text = input.getText().toString().trim();
    if (text.isEmpty() || conversation == null) {
      return;
    }
    final AVIMTextMessage message = new AVIMTextMessage();
    message.setText(text);
    // The message joins the list only once sending succeeds, and a failed one is dropped with a
    // toast; ChatKit lists it at once and marks a failure with a resend option.
    conversation.sendMessage(message, new AVIMConversationCallback() {
      @Override
      public void done(AVIMException e) {
        if (e == null) {
          messages.add(message);
          refresh();
        } else if (getActivity() != null) {
          Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
        }
      }
    });
    input.setText("");
  }

  public void onEvent(LCIMIMTypeMessageEvent event) {
    if (conversation != null && event.conversation.getConversationId().equals(conversation.getConversationId())) {
      messages.add(event.message);
      refresh();
      if (isResumed()) {
        LCIMConversationItemCache.getInstance().clearUnread(conversation.getConversationId());
      }
    }
  }

  private void refresh() {
    adapter.notifyDataSetChanged();
    if (listView != null && !messages.isEmpty()) {
      listView.scrollToPosition(messages.size() - 1);
    }
  }

  private static JSONObject attrs(AVIMMessage m) {
    if (!(m instanceof AVIMTypedMessage) || m instanceof AVIMTextMessage) {
      return null;
    }
    try {
      return new JSONObject(m.getContent()).optJSONObject("_lcattrs");
    } catch (JSONException e) {
      return null;
    }
  }

  private class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Override
    public int getItemCount() {
      return messages.size();
    }

    /** Twice the kind (0 text, 1 health record, 2 health info table), plus one for a message from someone else. */
    @Override
    public int getItemViewType(int position) {
      AVIMMessage m = messages.get(position);
      JSONObject attrs = attrs(m);
      int kind = attrs == null ? 0 : attrs.has("memberObjectId") ? 2 : 1;
      return kind * 2 + (m.getFrom() != null && m.getFrom().equals(LCChatKit.getInstance().getCurrentUserId()) ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      boolean left = viewType % 2 == 1;
      if (viewType >= 2) {
        try {
          return (RecyclerView.ViewHolder) Class.forName(viewType >= 4 ? TABLE_HOLDER : RECORD_HOLDER)
              .getConstructor(Context.class, ViewGroup.class, boolean.class).newInstance(parent.getContext(), parent, left);
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
      TextView text = new TextView(parent.getContext());
      text.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
      text.setPadding(24, 12, 24, 12);
      text.setGravity(left ? Gravity.START : Gravity.END);
      return new RecyclerView.ViewHolder(text) {
      };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      AVIMMessage m = messages.get(position);
      // Any message that is neither text nor one of the app's custom kinds shows a placeholder
      // line, where ChatKit has holders for image, audio and location messages.
      if (holder instanceof LCIMCommonViewHolder) {
        ((LCIMCommonViewHolder) holder).bindData(m);
      } else {
        ((TextView) holder.itemView).setText(m instanceof AVIMTextMessage ? ((AVIMTextMessage) m).getText() : "[暂不支持的消息]");
      }
    }
  }
}
