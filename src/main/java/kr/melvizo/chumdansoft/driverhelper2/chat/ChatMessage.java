package kr.melvizo.chumdansoft.driverhelper2.chat;

/**
 * A chat message for MessageAdapter. The chat screen only keeps an empty list of them.
 */
public class ChatMessage {
}
