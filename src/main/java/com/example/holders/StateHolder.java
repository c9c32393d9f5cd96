package com.example.holders;

/**
 * Held by MessageService; nothing reads or writes it.
 */
public class StateHolder {
}
