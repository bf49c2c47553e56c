/*
 * Linked-list node, chained by nxt, holding position, size, id, used and time.
 */
package com.alnonia.dengeki.obstacle;

class TOUCH_LIST {
	public int h = 0;
	public int w = 0;
	public int y = 0;
	public int x = 0;
	public int id = 0;
	public int used = 0;
	public int time = 0;
	public TOUCH_LIST nxt = null;
}
