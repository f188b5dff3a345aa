package com.dorratia.activity.account.calendarutil;

 /**
  * Items are addressed by index from 0 to getItemsCount() - 1, and the wheel takes its width from
  * getMaximumLength.
  */
 public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     * 获取数字的个数
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @return the wheel item text or null
     * 根据位置或者数字
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width. 
     * 
     * @return the maximum item length or -1
     * 获取最大的数字长度，如果没有，使用默认长度。
     */
    public int getMaximumLength();
}
