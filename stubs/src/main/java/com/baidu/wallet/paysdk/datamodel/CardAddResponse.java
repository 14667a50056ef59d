// Stand-in for the wallet SDK's card-adding answer (com.baidu.wallet.paysdk.datamodel
// .CardAddResponse), which comes from the wallet service; never made here.
package com.baidu.wallet.paysdk.datamodel;

public class CardAddResponse {
}
