/*
 * Carries no data; posting it makes LogFragment reload the alarm log.
 */
package com.privenex.lockeye.events;

public class LogUpdatedEvent
{

}
