package com.quadarix.mapssdk;

public class PendingUpdate {
}
