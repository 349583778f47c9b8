/*
 * Plain holder for one product's id, name, description and price, each a String that stays null
 * until set.
 */
package com.fenvabex.api;

/**
 * 服务端下发的商品信息
 */
public class ProductInfo {
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * The price is kept as text, so any currency symbol or formatting stays exactly as set and is
     * not parsed here.
     */
    private String productPrice;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
