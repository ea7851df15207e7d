package charger.ufo.in.chat;

/** Field type kept by NewDialogActivity; the friend picker there is GroupChatAdapter. */
public class UsersAdapter {
}
