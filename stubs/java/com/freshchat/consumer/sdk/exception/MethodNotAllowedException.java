// Stand-in for Freshchat's checked exception (no registry here serves Freshchat).
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {
}
