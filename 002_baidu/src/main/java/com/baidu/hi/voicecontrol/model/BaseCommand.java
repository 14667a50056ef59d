package com.baidu.hi.voicecontrol.model;

/**
 * Common supertype returned by CommandFactory.create; it carries no state of its own.
 */
public class BaseCommand {
}
