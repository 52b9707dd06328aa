package com.quaradex.l9asia.stove.google;

//this class is used for trigger for data binding.
public class DataBindingTriggerClass {
}
