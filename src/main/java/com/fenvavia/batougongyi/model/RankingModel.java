/*
 * Empty model class with no fields or methods.
 */
package com.fenvavia.batougongyi.model;

public class RankingModel{
}
