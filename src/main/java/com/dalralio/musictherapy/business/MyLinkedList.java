package com.dalralio.musictherapy.business;

import java.util.LinkedList;

/**
 * The message list of a chat: a LinkedList, so pages of older messages go in cheaply.
 */
public class MyLinkedList<T> extends LinkedList<T> {
}
