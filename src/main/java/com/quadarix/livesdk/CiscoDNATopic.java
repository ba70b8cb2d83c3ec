package com.quadarix.livesdk;

public class CiscoDNATopic {
}
