package com.quadarix.mapssdk;

public class DisplayRuleHolder {
}
