/*
 * Exception for a missing load balancer attribute, built only with a null message.
 */
package com.amazonaws.services.elasticloadbalancing.model;

import com.amazonaws.AmazonServiceException;

public class LoadBalancerAttributeNotFoundException extends AmazonServiceException
{
	protected LoadBalancerAttributeNotFoundException()
	{
		super(null);
	}
}
