/*
 * Drives the chat screens end to end against the stub server. The flows covered are login to room
 * list, creating and inviting through the member select screen, sending and receiving messages
 * over socket.io, picture upload, and leaving a room. Each helper builds the next activity from
 * the intent the previous one started and then waits on list contents. Server effects are read
 * from `/_stub/state`, whose `chatJoined` object maps a room id to its joined members and whose
 * `rooms` array holds each room's users. Local effects are read from the `ChattingData` and
 * `ChattingRoom` tables through `find`. Room screens and the extra socket are kept in fields so
 * that `closeSockets` can tear them down after each test.
 */
package net.quavator.chamathnotice.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.socket.client.IO;
import io.socket.client.Socket;

import net.quavator.chamathnotice.AppTestBase;
import net.quavator.chamathnotice.R;
import net.quavator.chamathnotice.http.httpService;
import net.quavator.chamathnotice.main.MainActivity;
import net.quavator.chamathnotice.model.ChaMathNoticeUrl;
import net.quavator.chamathnotice.profile.ImageDetailActivity;
import net.quavator.chamathnotice.profile.ProfileActivity;
import net.quavator.chamathnotice.vo.ChattingData;
import net.quavator.chamathnotice.vo.ChattingRoom;
import net.quavator.chamathnotice.vo.UserProfile;
import net.quavator.chamathnotice.write.CustomGalleryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ChattingTest extends AppTestBase {
    /**
     * The room list controller set by `roomList`. Tests read its started intents from it and pause
     * and resume it to refresh the list.
     */
    private ActivityController<ChattingRoomListActivity> list;
    /**
     * Every room screen built by `startRoom`, kept so that `closeSockets` can destroy each one.
     */
    private final List<ActivityController<ChattingDataListActivity>> rooms = new ArrayList<>();
    /**
     * The second socket.io client; it stays null unless a test calls `member`.
     */
    private Socket teacher;

    @After
    public void closeSockets() {
        for (ActivityController<ChattingDataListActivity> room : rooms) room.destroy();
        if (teacher != null) teacher.disconnect();
        // `optString` gives "" for a room with no entry. A quote character appears only while a
        // quoted member id is listed, so the wait ends once room 1 has nobody joined.
        waitFor("left room 1", () -> !joined("1").contains("\""));   // a next test's join check must not see these
    }

    private ChattingDataListActivity startRoom(Activity from) {
        // This takes and removes the intent `from` started; with none queued it is null and the
        // next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ChattingDataListActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is registered in `rooms` so that the screen is destroyed after the test.
        ActivityController<ChattingDataListActivity> room = Robolectric.buildActivity(ChattingDataListActivity.class, intent).setup();
        rooms.add(room);
        return room.get();
    }

    /** MainActivity's chat button after a real login: the room list, refreshed from getRoomList. */
    private ListView roomList(String id) {
        // After logging in, the chat button on the main screen must start the room list. The
        // result is stored in `list`, and the method returns only once the list has at least one
        // row.
        MainActivity main = mainAfterLogin(id);
        click(main, R.id.llChatting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChattingRoomListActivity.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(ChattingRoomListActivity.class, intent).setup();
        ListView lv = list.get().findViewById(R.id.lvChattingRoom);
        waitFor("room list", () -> lv.getCount() > 0);
        return lv;
    }

    private View row(ListView lv, int i) {
        // A null `convertView` makes the adapter inflate a fresh row on each call, bound to the
        // item as it is now rather than the view the `ListView` shows.
        return lv.getAdapter().getView(i, null, lv);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens room 1 from the list and waits until its history is shown and its socket has joined. */
    private ChattingDataListActivity openRoom1(String id) throws Exception {
        ListView rooms = roomList(id);
        int i = 0;
        while (!"1".equals(((ChattingRoom) rooms.getItemAtPosition(i)).getRoomId())) i++;
        // Room 1's history is already checked to be shown by the time `joined` lists the user,
        // since the method returns only after that wait.
        rooms.performItemClick(row(rooms, i), i, i);
        ChattingDataListActivity room = startRoom(list.get());
        assertEquals("1", room.getIntent().getStringExtra("room_id"));
        // The server adds the user to room 1's `chatJoined` entry once the room screen's socket
        // has joined, so later socket traffic reaches it.
        waitFor("joined", () -> joined("1").contains(id));
        return room;
    }

    private static String joined(String rid) {
        try {
            // Checked exceptions are wrapped so that the call can be made inside `waitFor`
            // lambdas.
            return new JSONObject(stub("GET", "/_stub/state", "")).getJSONObject("chatJoined").optString(rid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JSONObject serverRoom(String rid) throws Exception {
        JSONArray rooms = new JSONObject(stub("GET", "/_stub/state", "")).getJSONArray("rooms");
        // This is a linear search over the server's rooms by `rid`, and it returns null when no
        // room matches.
        for (int i = 0; i < rooms.length(); i++) if (rid.equals(rooms.getJSONObject(i).getString("rid"))) return rooms.getJSONObject(i);
        return null;
    }

    /** A second member in room 1, connected as its own socket.io client. */
    private Socket member(String id) throws Exception {
        IO.Options options = new IO.Options();
        // `forceNew` makes socket.io open its own connection rather than reuse the manager cached
        // for the same URL. That keeps this member separate from the app's own socket.
        options.forceNew = true;
        Socket socket = IO.socket(ChaMathNoticeUrl.SOCKET_URL, options);
        CountDownLatch joined = new CountDownLatch(1);
        JSONObject join = new JSONObject().put("rid", "1").put("dsId", id);
        // Both handlers are registered before `connect`, so neither the connect event nor the
        // server's `joinRoom` reply can be missed. The member is in the room once the latch drops,
        // and the test fails after 10 seconds without it.
        socket.on("joinRoom", args -> joined.countDown());
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("joinRoom", join));
        socket.connect();
        assertTrue(joined.await(10, TimeUnit.SECONDS));
        return socket;
    }

    private static List<ChattingData> room1() {
        return ChattingData.find(ChattingData.class, "room_id = ?", "1");
    }

    @Test
    public void roomListShowsTheMembersRoomsAndOpensOne() throws Exception {
        // Before the list loads, this creates a second room on the stub with three members, so the
        // list shows the new room next to the seeded room 1.
        stub("POST", "/app/api/room.php", "action=createRoom&users=director,teacher1,student1");
        ListView rooms = roomList("director");
        waitFor("both rooms", () -> rooms.getCount() == 2);

        View fresh = row(rooms, 0), seeded = row(rooms, 1);     // newest first
        assertEquals("김원장, 이선생, 최학생", text(fresh, R.id.tvRoomName));
        // The new three-member room shows its member count and no new mark. The seeded two-member
        // room shows an empty count, its last message and the new mark.
        assertEquals("3", text(fresh, R.id.tvMemberCount));
        assertEquals(View.GONE, fresh.findViewById(R.id.tvNew).getVisibility());
        assertEquals("김원장, 이선생", text(seeded, R.id.tvRoomName));
        assertEquals("", text(seeded, R.id.tvMemberCount));
        assertEquals("네 원장님", text(seeded, R.id.tvLastMessage));
        assertEquals(View.VISIBLE, seeded.findViewById(R.id.tvNew).getVisibility());

        rooms.performItemClick(seeded, 1, 1);
        Intent open = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(ChattingDataListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("room_id"));

        AtomicInteger replies = new AtomicInteger();
        // The list request is sent directly with an empty second argument, counting callbacks.
        // Once the first reply arrives, the count must be exactly one.
        new httpService(app).getChattingRoomList(app, "", data -> replies.incrementAndGet());
        waitFor("room list reply", () -> replies.get() > 0);
        assertEquals(1, replies.get());
    }

    /** The room list's add button: the member select screen, once getUserList has filled it. */
    private ChattingUserSelectListActivity userSelect(String id) {
        // Opens the room list, presses its add button, and waits until the member list has an
        // adapter and at least five members.
        roomList(id);
        click(list.get(), R.id.llRoomAdd);
        ChattingUserSelectListActivity select = (ChattingUserSelectListActivity) startNext(list.get());
        ListView users = select.findViewById(R.id.lvUserSelect);
        waitFor("academy members", () -> users.getAdapter() != null && users.getCount() >= 5);
        return select;
    }

    @Test
    public void newRoomWithChosenMembers() throws Exception {
        ChattingUserSelectListActivity select = userSelect("director");
        ListView users = select.findViewById(R.id.lvUserSelect);
        for (int i = 0; i < users.getCount(); i++) {
            boolean own = "director".equals(((UserProfile) users.getItemAtPosition(i)).getUserId());
            // Only the logged-in user's own row hides its checkbox, so the user cannot be chosen
            // twice.
            assertEquals(own ? View.GONE : View.VISIBLE, row(users, i).findViewById(R.id.cbUserCheck).getVisibility());
        }

        EditText search = select.findViewById(R.id.edtSearch);
        // A search for a name nobody has shows the no-result toast. Creating a room with nobody
        // chosen shows the choose-a-user toast.
        search.setText("없는사람");
        click(select, R.id.llSearch);
        assertEquals("검색 결과가 없습니다.", latestToast());
        click(select, R.id.llRoomCreate);
        assertEquals("사용자를 선택하세요.", latestToast());

        search.setText("이선생");
        // The search narrows the list to the one matching member. Checking that member and
        // creating a room finishes the screen and opens room 2 with type `createRoom`. The room's
        // `createIds` list the own id first, and the server stores the same users.
        click(select, R.id.llSearch);
        assertEquals(1, users.getCount());
        ((CheckBox) row(users, 0).findViewById(R.id.cbUserCheck)).setChecked(true);
        click(select, R.id.llRoomCreate);
        waitFor("createRoom", select::isFinishing);

        ChattingDataListActivity room = startRoom(select);
        assertEquals("2", room.getIntent().getStringExtra("room_id"));
        assertEquals("createRoom", room.getIntent().getStringExtra("type"));
        assertEquals("director,teacher1", room.getIntent().getStringExtra("createIds"));
        assertEquals("director,teacher1", serverRoom("2").getString("users"));
        assertEquals("김원장, 이선생", ((TextView) room.findViewById(R.id.tvRoomName)).getText().toString());
        waitFor("joined room 2", () -> joined("2").contains("director"));
    }

    private static int rowOf(ListView users, String id) {
        int i = 0;
        while (!id.equals(((UserProfile) users.getItemAtPosition(i)).getUserId())) i++;
        return i;
    }

    private CheckBox check(ListView users, String id) {
        // A fresh row reflects the adapter's current selection, so `isChecked` on a later fresh
        // row shows whether an earlier `setChecked` took effect.
        return row(users, rowOf(users, id)).findViewById(R.id.cbUserCheck);
    }

    @Test
    public void idsInsideOtherIdsAreChosenOnTheirOwn() throws Exception {
        ChattingUserSelectListActivity select = userSelect("director");
        ListView users = select.findViewById(R.id.lvUserSelect);
        check(users, "student10").setChecked(true);
        // Checking student10 must not mark student1. Ids are compared whole, not as substrings of
        // one another.
        assertFalse(check(users, "student1").isChecked());
        check(users, "student1").setChecked(true);
        assertTrue(check(users, "student1").isChecked());
        // student1 is checked and then cleared, so only student10 and student2 join director in
        // `createIds`.
        check(users, "student1").setChecked(false);
        check(users, "student2").setChecked(true);
        click(select, R.id.llRoomCreate);
        waitFor("createRoom", select::isFinishing);
        assertEquals("director,student10,student2", startRoom(select).getIntent().getStringExtra("createIds"));

        // inviting to a room whose member string has an empty entry: only the new member is invited
        ChattingUserSelectListActivity invite = Robolectric.buildActivity(ChattingUserSelectListActivity.class,
                new Intent().putExtra("users", "director,,teacher1").putExtra("room_id", "1")).setup().get();
        ListView members = invite.findViewById(R.id.lvUserSelect);
        waitFor("academy members", () -> members.getAdapter() != null && members.getCount() >= 5);
        check(members, "student1").setChecked(true);
        click(invite, R.id.llRoomCreate);
        waitFor("invitationRoom", invite::isFinishing);
        assertEquals("student1", shadowOf(invite).getResultIntent().getStringExtra("inviteIds"));
    }

    @Test
    public void historySendReceiveCopyAndBackInTheList() throws Exception {
        ChattingDataListActivity room = openRoom1("director");
        ListView lv = room.findViewById(R.id.lvChattingData);
        // The seeded history of room 1 is two messages: row 0 is the user's own, shown on the
        // `llMe` side, and row 1 is teacher1's, shown on the `llYou` side. Tapping teacher1's
        // picture opens `ProfileActivity` for that id.
        assertEquals(2, lv.getCount());
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.llMe).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.llYou).getVisibility());
        row(lv, 1).findViewById(R.id.ivYouProfile).performClick();
        Intent profile = shadowOf(room).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("teacher1", profile.getStringExtra("id"));

        ((EditText) room.findViewById(R.id.edtMessage)).setText("반갑습니다");
        // The message is stored locally at once with `sendSuccess` "false" and a loading mark. It
        // turns "true" when the server echoes it, and the stub state then holds the text.
        room.findViewById(R.id.llSend).performClick();
        ChattingData sent = room1().get(2);
        assertEquals("false", sent.getSendSuccess());
        assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.llLoading).getVisibility());
        waitFor("echo", () -> "true".equals(room1().get(2).getSendSuccess()));
        // The read count is "1" because only director has joined room 1 at that point.
        assertEquals("1", room1().get(2).getReadCount());             // teacher1 is not in the room
        assertTrue(stub("GET", "/_stub/state", "").contains("반갑습니다"));

        teacher = member("teacher1");
        // The extra client sends as teacher1, and the message arrives over the app's socket as a
        // fourth row on the other side.
        teacher.emit("sendMessage", new JSONObject().put("rid", "1").put("dsId", "teacher1").put("message", "잘 받았어요").put("mtype", "1").put("sendCode", "t1"));
        waitFor("teacher's message", () -> lv.getCount() == 4);
        View received = row(lv, 3);
        assertEquals(View.VISIBLE, received.findViewById(R.id.llYou).getVisibility());
        assertEquals("잘 받았어요", text(received, R.id.tvYouChatContent));

        // A long press on the user's own text copies it to the clipboard and shows the copied
        // toast.
        row(lv, 2).findViewById(R.id.tvMeChatContent).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("반갑습니다", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("복사되었습니다.", latestToast());

        click(room, R.id.llBack);
        assertTrue(room.isFinishing());
        // The resume reloads the list. Room 1 moves to row 0 with teacher1's message, and it
        // carries no new mark because director read it inside the room.
        list.pause().resume();
        ListView rooms = list.get().findViewById(R.id.lvChattingRoom);
        waitFor("last message", () -> "잘 받았어요".equals(text(row(rooms, 0), R.id.tvLastMessage)));
        assertEquals(View.GONE, row(rooms, 0).findViewById(R.id.tvNew).getVisibility());

        // This message is sent while director is out of the room. The wait lets the server store
        // it first, so the next refresh shows it as the last message with the new mark.
        teacher.emit("sendMessage", new JSONObject().put("rid", "1").put("dsId", "teacher1").put("message", "하나 더").put("mtype", "1").put("sendCode", "t2"));
        waitFor("stored", () -> { try { return stub("GET", "/_stub/state", "").contains("하나 더"); } catch (Exception e) { return false; } });
        list.pause().resume();
        waitFor("new mark", () -> "하나 더".equals(text(row(rooms, 0), R.id.tvLastMessage)));
        assertEquals(View.VISIBLE, row(rooms, 0).findViewById(R.id.tvNew).getVisibility());
    }

    @Test
    public void pictureUploadsInChunksAndOpensInDetail() throws Exception {
        ChattingDataListActivity room = openRoom1("director");
        File picture = new File(room.getCacheDir(), "pic.jpg");
        // The fixed seed gives the same bytes on every run, and the length alone must make the
        // upload three chunks.
        byte[] bytes = new byte[150000];                               // three chunks
        new Random(1).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(picture)) { out.write(bytes); }

        click(room, R.id.llPicture);
        Intent gallery = shadowOf(room).getNextStartedActivity();
        assertEquals(CustomGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        // This plays the gallery's reply, a path list under `all_path`, as if the user had picked
        // the file.
        shadowOf(room).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("all_path", paths));

        ChattingData sending = room1().get(2);
        // During upload the type is "4_" plus a suffix and the file field holds "chaTalk_" plus
        // the local path. When the upload ends the type becomes "4", `sendSuccess` becomes "true",
        // and the file field names the stored file.
        assertTrue(sending.getChatType().startsWith("4_"));
        assertEquals("chaTalk_" + picture.getPath(), sending.getFile());
        assertEquals("false", sending.getSendSuccess());

        waitFor("upload", () -> "4".equals(room1().get(2).getChatType()));
        ChattingData sent = room1().get(2);
        assertEquals("true", sent.getSendSuccess());
        // Fetching the file from room 1's image folder and comparing its length checks that every
        // chunk reached the server.
        try (InputStream in = new URL(ChaMathNoticeUrl.CHAT_IMAGE_URL + "1/" + sent.getFile()).openStream()) {
            assertEquals(bytes.length, in.readAllBytes().length);
        }

        ListView lv = room.findViewById(R.id.lvChattingData);
        row(lv, 2).findViewById(R.id.llMeChatImage).performClick();
        Intent detail = shadowOf(room).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("chat", detail.getStringExtra("type"));
        // The detail screen gets type "chat" and the local row id of the message as `cid`.
        assertEquals("" + sent.getId(), detail.getStringExtra("cid"));
    }

    @Test
    public void inviteThenLeave() throws Exception {
        ChattingDataListActivity room = openRoom1("director");
        click(room, R.id.llInvite);
        Intent inviteIntent = shadowOf(room).getNextStartedActivity();
        // The invite screen is started with the room's current members and its id.
        assertEquals("director,teacher1", inviteIntent.getStringExtra("users"));
        assertEquals("1", inviteIntent.getStringExtra("room_id"));
        ChattingUserSelectListActivity select = Robolectric.buildActivity(ChattingUserSelectListActivity.class, inviteIntent).setup().get();
        ListView users = select.findViewById(R.id.lvUserSelect);
        waitFor("academy members", () -> users.getAdapter() != null && users.getCount() >= 5);
        check(users, "student1").setChecked(true);
        click(select, R.id.llRoomCreate);
        waitFor("invitationRoom", select::isFinishing);
        // The select screen's result is fed back to the room. Both the server and the local
        // `ChattingRoom` row then append the invited id, and an invitation line appears as a third
        // row.
        shadowOf(room).receiveResult(inviteIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertEquals("director,teacher1,student1", serverRoom("1").getString("users"));
        assertEquals("director,teacher1,student1", ChattingRoom.find(ChattingRoom.class, "room_id = ?", "1").get(0).getUserId());
        ListView lv = room.findViewById(R.id.lvChattingData);
        waitFor("invitation line", () -> lv.getCount() == 3);
        View line = row(lv, 2);
        assertEquals(View.VISIBLE, line.findViewById(R.id.llMessage).getVisibility());
        assertEquals("최학생님이 초대되었습니다.", text(line, R.id.tvMessage));

        click(room, R.id.llExit);
        // The exit button asks for confirmation, and its yes button finishes the room. The server
        // drops director from the users, and room 1's local messages and room row are deleted.
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
        waitFor("exitRoom", room::isFinishing);
        assertEquals("teacher1,student1", serverRoom("1").getString("users"));
        assertEquals(0, room1().size());
        assertEquals(0, ChattingRoom.find(ChattingRoom.class, "room_id = ?", "1").size());
    }
}
