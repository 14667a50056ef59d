// Stand-in for the wallet SDK's related-trades answer (com.baidu.wallet.personal.datamodel
// .TransRelateOrderResponse), which comes from the wallet service.
package com.baidu.wallet.personal.datamodel;

import java.io.Serializable;

public class TransRelateOrderResponse implements Serializable {
    public TransOrderListResponse.TransDataBean[] trans_info;
}
