/*
 * Runnable that dismisses the outer object's popup only when that popup is currently showing.
 */
package com.baidu.hi.widget;

class PromptView$1$1
  implements Runnable
{
  final PromptView$1 outer;
  
  PromptView$1$1(PromptView$1 outer)
  {
    this.outer = outer;
  }
  
  @Override
  public void run()
  {
    if (this.outer.popup.isShowing()) {
      this.outer.popup.dismiss();
    }
  }
}
